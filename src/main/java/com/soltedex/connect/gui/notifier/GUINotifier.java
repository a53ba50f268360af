/*
 * Per-session notifier that tells observers when an object of a given class is created, updated,
 * selected or deleted. Observers register per class in one of two ways: as Listener objects, held
 * only through weak references, or as method-binding expression strings. notify builds one
 * GUIEvent and sends it first to every live Listener, then to every binding through KCFacesUtils.
 * The listener map is not serialized, so Listener registrations do not survive session
 * serialization, while method bindings do.
 */
package com.soltedex.connect.gui.notifier;

import com.soltedex.connect.survey.util.KCFacesUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.intercept.BypassInterceptors;

/**
 * Class which notifies listeners that a change of an object occured.
 */
@Name("GUINotifier")
@BypassInterceptors
@Scope(ScopeType.SESSION)
public class GUINotifier implements Serializable {
	
	/**
	 * Listeners are held weakly, so registering one does not keep it alive; cleared entries are
	 * pruned by cleanup and stopObserving.
	 */
	public transient Map<Class, Collection<Reference<Listener>>> listenerMap = new HashMap<Class, Collection<Reference<Listener>>>();
	public Map<Class, Set<String>> methodBindingListenerMap = new HashMap<Class, Set<String>>();
	
	/**
	 * The transient listenerMap comes back null after deserialization. It is replaced with an
	 * empty map so that later calls do not fail.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		listenerMap = new HashMap<Class, Collection<Reference<Listener>>>();
	}
	
	/**
	 * Cleared references are purged before adding. The same listener added twice is stored twice
	 * and receives each event twice.
	 */
	public void observe(Class objectClass, Listener listener){
		Collection<Reference<Listener>> listenersPerClass = getListenersForClass(objectClass);
		cleanup(listenersPerClass);
		listenersPerClass.add(new WeakReference<Listener>(listener));
	}
    
	
    public void observe(Class objectClass, String methodBindingExpression){
		Set<String> methodBindingsPerClass = getMethodBindingsForClass(objectClass);
		methodBindingsPerClass.add(methodBindingExpression);
	}
		
	 private Set<String> getMethodBindingsForClass(Class objectClass){
        Set<String> methodBindings = methodBindingListenerMap.get(objectClass);
        if(null == methodBindings){
            methodBindings = new HashSet<String>();
            methodBindingListenerMap.put(objectClass, methodBindings);
        }
        return methodBindings;
    }
    
    public void stopObserving(Class objectClass, String methodBindingExpression){
        Set<String> methodBindings = methodBindingListenerMap.get(objectClass);
        if(null != methodBindings){
            methodBindings.remove(methodBindingExpression);
        }
    }
    	
	public void stopObserving(Class objectClass, Listener listener){		
		Collection<Reference<Listener>> listenersPerClass = getListenersForClass(objectClass);
		Iterator<Reference<Listener>> it = listenersPerClass.iterator();
		while (it.hasNext()){
			Reference<Listener> ref = it.next();
			Listener l = ref.get();
			// Also drops references whose listener has already been collected.
			if(null == l || l.equals(listener)){
				it.remove();
			}
		}				
	}	
	
	/**
	 * Looking up the listeners creates empty entries for a class that had none. Listeners run
	 * before method bindings.
	 */
	public void notify(Class objectClass, GUIEventType eventType, Long objectId){		
		Collection<Reference<Listener>> listenersPerClass = getListenersForClass(objectClass);
		GUIEvent event = new GUIEvent(eventType, objectClass, objectId);
		for (Reference<Listener> ref : listenersPerClass) {
			Listener l = ref.get();
			if(null != l){
			   l.processEvent(event);
			}
		}
		for(String mb : getMethodBindingsForClass(objectClass)){
            KCFacesUtils.invokeSimpleMethodBinding(mb, event, GUIEvent.class);
        }
		
	}
	
	private Collection<Reference<Listener>> getListenersForClass(Class objectClass){
		Collection<Reference<Listener>> referenceCollection = listenerMap.get(objectClass);
		if(null == referenceCollection){
		    // ConcurrentLinkedQueue iterators do not throw ConcurrentModificationException, so a
		    // listener can observe or stop observing while notify is iterating.
		    referenceCollection = new ConcurrentLinkedQueue<Reference<Listener>>();
			listenerMap.put(objectClass, referenceCollection);
		}
		return referenceCollection ;
	}			
	
	private void cleanup(Collection<Reference<Listener>> listenersPerClass){
		Iterator<Reference<Listener>> it = listenersPerClass.iterator();
		while (it.hasNext()){
		   Reference<Listener> ref = it.next();
		   Listener l = ref.get();
		   if(null == l){
		       it.remove();
		   }		  
		}				
	}	
}
