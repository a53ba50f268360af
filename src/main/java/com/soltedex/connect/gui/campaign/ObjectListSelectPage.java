package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.notifier.GUIEvent;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.gui.notifier.Listener;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.advanced.window.Window;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.DataModel;

import org.apache.commons.lang.WordUtils;
import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

///CLOVER:OFF
/**
 * A reusable portlet for allowing user to select object (targets, forms,
 * message templates, etc.). List of objects is implemented in a specific
 * windows using this component.
 * ObjectListSelectPage is responsible for all general operations of object selection. <br/>
 * Window attributes:
 * <ul>
 * 	<li>SELECTED_OBJECT_ID - Long - currently selected object id (can be null)</li>
 * 	<li>SELECT_OBJECT_CLIENT - SelectObjectClient - object which implements operations for specific objects </li>
 * </ul> 
 */
@Name("ObjectListSelectPage")
@Scope(ScopeType.EVENT)
public class ObjectListSelectPage implements Serializable {

	/**
	 * Default names for object's properties.
	 */
	public static final String ID_PROPERTY = "ID";
	public static final String NAME_PROPERTY = "name";
	public static final String DESCRIPTION_PROPERTY = "description";
	public static final String[] PROPERTIES = {ID_PROPERTY, NAME_PROPERTY, DESCRIPTION_PROPERTY};  

	/**
	 * The selected id, client and listener are kept in window attributes, not fields, because this
	 * component is event-scoped and is rebuilt on every request.
	 */
	private static final String SELECTED_OBJECT_ID = "selectedObjectId";
	
	private static final String SELECT_OBJECT_CLIENT = "selectObjectClient";
	
	private static final String NEW_OBJECT_LISTENER = "NEW_OBJECT_LISTENER";
	
	
	@In(value="GUINotifier", create=true)
	private GUINotifier guiNotifier;
	
	@In(value="#{facesContext}")
	private FacesContext facesContext;
	
	
	// private fields  =========================================================
	
	private DataModel objectSelectsModel;
	
	private Window window;
	private DataTable dataTable;
	 
	/**
	 * Shows a list of object that client needs to select.
	 * @param client specific object which implements all operations online with the processed objects.
	 */
	public void show(SelectObjectClient client) {

		Window w=getWindow();
		// Clears values submitted while the window was last open, so they do not reappear.
		KCFacesUtils.clearSubmitedValues(w);
		
		// The client must be stored first, because getSelectObjectClient reads it back from the
		// window attribute.
		setSelectObjectClient(client);
		
		objectSelectsModel = null;
		
		Long selectedObjectSelectId=getSelectObjectClient().getSelectedObjectId();
		// A null id leaves any earlier selection in the window attribute unchanged.
		if(null!=selectedObjectSelectId) {
			setWindowAttribute(SELECTED_OBJECT_ID, selectedObjectSelectId);
		}
		
		w.open();
	}
	
	public void select(ActionEvent evt) {
		
		Map<String, Object> objectSelect = getSelectedObject();
		SelectObjectClient client=getSelectObjectClient();
		// With nothing selected, it shows an error and leaves the window open.
		if(null==objectSelect) {
			
			String msg=null;
			if(client.isSingleSelect()) {
				msg=KCFacesUtils.i18n("campaign.target.selectObjectWindow.error.notSelectedSingle",client.getObjectName());
			} else {
				msg=KCFacesUtils.i18n("campaign.target.selectObjectWindow.error.notSelectedMultiple",client.getObjectName());
			}
			KCFacesUtils.addFacesErrorMessage(msg);
			// do nothing; the user must click on cancel button
			return;
		}
		
		// Closing also unregisters the new-object listener before observers of the client's class
		// are notified.
		closeWindow();
		
		// The ID property must hold a Long, or the cast fails.
		Long selectedObjectId = (Long) objectSelect.get(ID_PROPERTY);
		guiNotifier.notify(client.getObjectClass(), GUIEventType.OBJECT_SELECTED, selectedObjectId);
	}
	
	public void cancel(ActionEvent evt) {
		closeWindow();
	}

	private void closeWindow() {
		Window w=getWindow();
		w.close();
		
		removeListeners();
	}

	private void removeListeners() {
		
		SelectObjectClient client = getSelectObjectClient();
		
		// Unregisters the same instance newObject registered, because getNewObjectListener returns
		// the one stored in the window.
		guiNotifier.stopObserving(client.getObjectClass(), getNewObjectListener());
	}
	
	public String newObject() {
		
		SelectObjectClient client = getSelectObjectClient();

		// Registers for the client's object class so a creation elsewhere refreshes this list,
		// then navigates to the client's outcome.
		Listener newObjectListener = getNewObjectListener();
		guiNotifier.observe(client.getObjectClass(), newObjectListener);
		
		return client.newObjectOutcome();
	}
	
	private Listener getNewObjectListener() {
		// One listener per window, created lazily and reused for both observe and stopObserving.
		Listener l=(Listener)getWindowAttribute(NEW_OBJECT_LISTENER);
		if(null==l) {
			l=new NewObjectListener();
			setWindowAttribute(NEW_OBJECT_LISTENER, l);
		}
		return l;
	}
	
	private static class DummySelectObjectClient implements SelectObjectClient {  
		
		public List<Map<String, Object>> getObjects() {
			return null;
		}
		public Long getSelectedObjectId() {
			return null;
		}
		public String getObjectName() {
			return null;
		}
		public Class getObjectClass() {
			return Object.class;
		}
		public boolean isSingleSelect() {
			return true;
		}
		
		public String newObjectOutcome() {
			return null;
		}
	}
	
	/**
	 * Client for select objects interface to be implemented by an
	 * object which knows how to provide a list of objects, a list
	 * of selected objects and how to react when new object is created.
	 */
	public interface SelectObjectClient extends Serializable {
		List<Map<String, Object>> getObjects();
		Long getSelectedObjectId();
		String getObjectName();
		Class getObjectClass();
		boolean isSingleSelect(); 
		String newObjectOutcome();
	}  

	
	public interface NewObjectNotifier extends Serializable {
		public void objectCreated(Object object);
	}
	
	/**
	 * Static and stateless. It reaches the event-scoped page through EL, which resolves the
	 * instance of the current request, and it reacts only to OBJECT_CREATED.
	 */
	public static class NewObjectListener implements Listener {
		public void processEvent(GUIEvent event) {
            if (event.getType() == GUIEventType.OBJECT_CREATED) {
			   KCFacesUtils.invokeSimpleMethodBinding("#{ObjectListSelectPage.refreshTable}", null);
            }
		}
	}
	
	/**
	 * Drops the cached model and marks the table dirty so the list is fetched again from the
	 * client.
	 */
	public void refreshTable() {
		objectSelectsModel = null;
		getDataTable().setDirty(true);
	}

	
	// public methods  =========================================================
	
	public List<Map<String, Object>> getObjects() {
		SelectObjectClient client = getSelectObjectClient();
		return client.getObjects();
	}
	
	/**
	 * Built once per instance; refreshTable or show set it back to null.
	 */
	public DataModel getObjectsModel() {
		if(null==objectSelectsModel) {
			WrappedDataModelBS dm = new WrappedDataModelBS();
			dm.setWrappedData(getObjects());
			objectSelectsModel =dm; 
		}
		return objectSelectsModel;
	}
	
	/**
	 * Returns attribute of a window in which this component is defined.
	 * @param name name of attribute
	 * @return value of attribute.
	 */
	public Object getWindowAttribute(String name) {
		Window window = getWindow();
		// Returns null when no window is bound. setWindowAttribute has no such check and requires
		// a bound window.
		return null != window ? window.getAttributes().get(name) : null;
	}
	
	/**
	 * Sets new attribute value of a window in which this component is defined.
	 * @param name name of attribute
	 * @param value value of attribute.
	 */
	public void setWindowAttribute(String name, Object value) {
		Window window = getWindow(); 
		window.getAttributes().put(name, value);
	}
	
	/**
	 * Returns map of properties of selected object.
	 */
	public Map<String, Object> getSelectedObject() {
		// Linear scan comparing with Long.equals, so an ID stored as an Integer never matches.
		// Returns null when no id is stored or it is not in the list.
		Long selectedObjectId = (Long)getWindowAttribute(SELECTED_OBJECT_ID);
		if (null != selectedObjectId ) {
			for (Map<String,Object> o : getObjects() ) {
				if (selectedObjectId.equals(o.get(ID_PROPERTY))) {
					return o;
				}
			}
		} 
		return null;
		
	}

	public void setSelectedObject(Map<String, Object> selected) {
		// Passing null clears the selection.
		setWindowAttribute(SELECTED_OBJECT_ID, null != selected ? selected.get(ID_PROPERTY) : null);
	}
	
	public String getObjectName() {
		return getSelectObjectClient().getObjectName();
	}
	
	public String getCapitalizedObjectName() {
		// capitalizeFully also lowercases the rest of each word, e.g. "message TEMPLATE" becomes
		// "Message Template"; null stays null.
		return WordUtils.capitalizeFully(getObjectName());
	}
	
	/**
	 * Returns client which wants to access ObjectListSelectPage component.
	 * @return current client (can not return null)
	 */
	private SelectObjectClient getSelectObjectClient() {
		SelectObjectClient c =(SelectObjectClient)getWindowAttribute(SELECT_OBJECT_CLIENT);
		return null != c ? c : new DummySelectObjectClient(); 
	}
	
	/**
	 * Sets the client which is going to use ObjectListSelectPage component.
	 * @param selectObjectClient
	 */
	private void setSelectObjectClient(SelectObjectClient selectObjectClient) {
		setWindowAttribute(SELECT_OBJECT_CLIENT, selectObjectClient);
	}


	public void setWindow(Window window) {
		this.window = window;
	}


	public Window getWindow() {
		return window;
	}


	public DataTable getDataTable() {
		return dataTable;
	}


	public void setDataTable(DataTable dataTable) {
		this.dataTable = dataTable;
	}
}
