package com.soltedex.connect.common.net.dav.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The lock scope and type that Activelock and Lockentry begin with; not an element itself.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class LockScopeAndType
{
    @XmlElementWrapper(name = "lockscope", required = true)
    @XmlElements({ @XmlElement(name = "exclusive", type = Exclusive.class), @XmlElement(name = "shared", type = Shared.class) })
    protected List<Object> lockscope;

    @XmlElement(required = true)
    protected Locktype locktype;

    /**
     * @return the scope: an {@link Exclusive} or a {@link Shared}; the live list, not a copy
     */
    public List<Object> getLockscope()
    {
        if (lockscope == null)
        {
            lockscope = new ArrayList<Object>();
        }
        return lockscope;
    }

    public Locktype getLocktype()
    {
        return locktype;
    }
}
