/*
 * Session-scoped Seam component holding the interactions the user has selected in a list, with a
 * check for whether any are selected.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.conversation.Interaction;

import java.util.List;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("InteractionListData")
@Scope ( ScopeType.SESSION )
public class InteractionListData
{
    private List<Interaction> selectedInteractions;

    public List<Interaction> getSelectedInteractions() {
        return selectedInteractions;
    }

    public void setSelectedInteractions(List<Interaction> selectedInteractions) {
        this.selectedInteractions = selectedInteractions;
    }

    // A null list and an empty list both count as nothing selected.
    public boolean isHasInteractionsSelected() {
        return null != selectedInteractions && ! selectedInteractions.isEmpty();
    }
}
