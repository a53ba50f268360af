/*
 * Session-scoped holder for the audience model being edited. AudienceModelEditPage and
 * AudienceModelFilterEditData both read it under the name "AudienceModelEditData".
 */
package com.soltedex.connect.gui.customer;

import com.soltedex.connect.common.bl.tq.AudienceModel;

import java.io.Serializable;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("AudienceModelEditData")
@Scope(ScopeType.SESSION)
public class AudienceModelEditData implements Serializable{
    private AudienceModel audienceModel;
    public AudienceModel getAudienceModel() {
        return audienceModel;
    }
    public void setAudienceModel(AudienceModel audienceModel) {
        this.audienceModel = audienceModel;
    }
}
