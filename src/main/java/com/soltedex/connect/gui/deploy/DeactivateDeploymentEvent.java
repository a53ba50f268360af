/*
 * Event that casts its page to DeployListPage and passes itself to that page's processEvent.
 */
package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;

public class DeactivateDeploymentEvent extends ListSelectAndGoEvent
{
    public DeactivateDeploymentEvent ()
    {

    }

    public void process ()
    {
        ((DeployListPage)getPage()).processEvent(this);
    }
}
