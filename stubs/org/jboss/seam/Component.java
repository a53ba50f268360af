/*
 * Stand-in for org.jboss.seam.Component of JBoss Seam 2 (not served by any registry): the
 * component registry and the little runtime this project's JSF pages need (contexts, @In and
 * @RequestParameter injection, @Create, @Destroy, @Factory and @DataModel).
 */
package org.jboss.seam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Logger;

import javax.el.ELContext;
import javax.faces.FacesException;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.model.ArrayDataModel;
import javax.faces.model.ListDataModel;

import org.jboss.seam.annotations.Create;
import org.jboss.seam.annotations.Destroy;
import org.jboss.seam.annotations.Factory;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.Startup;
import org.jboss.seam.annotations.datamodel.DataModel;
import org.jboss.seam.annotations.intercept.BypassInterceptors;
import org.jboss.seam.annotations.web.RequestParameter;

/**
 * A component: a class annotated with @Name, its scope and its injection points.
 * <p>
 * Components are found in the class path roots that hold a seam.properties (or
 * META-INF/seam.properties) marker file. An instance is kept as an attribute of its context
 * (request, session or servlet context) under the component name. Injection runs when an
 * instance is created and again each time it is reached, as Seam injects before each call of a
 * component's method; an instance reached again while its injection runs is not injected twice.
 */
public class Component
{
	private static final String NAME_ANNOTATION = "Lorg/jboss/seam/annotations/Name;";
	private static final String INJECTING_KEY = Component.class.getName() + ".injecting";
	private static final String CONVERSATION_KEY = Component.class.getName() + ".conversation";

	private static Map<String, Component> components;
	private static Map<String, Component> producers;

	private final String name;
	private final Class<?> beanClass;
	private final ScopeType scope;
	private final boolean startup;
	private final boolean injecting;
	private final List<Field> inFields = new ArrayList<Field>();
	private final List<Field> requestParameterFields = new ArrayList<Field>();
	private final Map<String, Field> dataModelFields = new HashMap<String, Field>();
	private final Map<String, Method> factoryMethods = new HashMap<String, Method>();
	private Method createMethod;
	private Method destroyMethod;

	private Component(String name, Class<?> beanClass)
	{
		this.name = name;
		this.beanClass = beanClass;
		Scope s = beanClass.getAnnotation(Scope.class);
		this.scope = s != null ? s.value() : ScopeType.EVENT;
		this.startup = beanClass.isAnnotationPresent(Startup.class);
		this.injecting = !beanClass.isAnnotationPresent(BypassInterceptors.class);
		for (Class<?> c = beanClass; c != null && c != Object.class; c = c.getSuperclass())
		{
			for (Field f : c.getDeclaredFields())
			{
				if (f.isAnnotationPresent(In.class))
				{
					inFields.add(accessible(f));
				}
				if (f.isAnnotationPresent(RequestParameter.class))
				{
					requestParameterFields.add(accessible(f));
				}
				if (f.isAnnotationPresent(DataModel.class))
				{
					dataModelFields.put(f.getName(), accessible(f));
				}
			}
			for (Method m : c.getDeclaredMethods())
			{
				Factory factory = m.getAnnotation(Factory.class);
				if (factory != null)
				{
					factoryMethods.put(factory.value().length() > 0 ? factory.value() : propertyName(m.getName()), accessible(m));
				}
				if (createMethod == null && m.isAnnotationPresent(Create.class))
				{
					createMethod = accessible(m);
				}
				if (destroyMethod == null && m.isAnnotationPresent(Destroy.class))
				{
					destroyMethod = accessible(m);
				}
			}
		}
	}

	/**
	 * Returns the value of a context variable, creating the component of that name when it is
	 * not set yet.
	 *
	 * @param name the component or context variable name
	 * @return the value, or null
	 */
	public static Object getInstance(String name)
	{
		return getInstance(name, true);
	}

	/**
	 * Returns the value of a context variable: from the request, session or application context,
	 * else from the factory (or DataModel field) of that name, else, if create is true, a new
	 * instance of the component of that name.
	 *
	 * @param name the context variable name
	 * @param create true to create the component when the variable is not set
	 * @return the value, or null
	 * @throws IllegalStateException outside a JSF request
	 */
	public static Object getInstance(String name, boolean create)
	{
		FacesContext fc = FacesContext.getCurrentInstance();
		if (fc == null)
		{
			throw new IllegalStateException("No JSF request to look up " + name + " in");
		}
		Component component = forName(name);
		Object value = lookup(fc, name);
		if (value == null)
		{
			Component producer = producers().get(name);
			if (producer != null)
			{
				return producer.produce(fc, name);
			}
			if (create && component != null)
			{
				return component.newInstance(fc);
			}
		}
		if (component != null && component.beanClass.isInstance(value))
		{
			component.inject(fc, value);
		}
		return value;
	}

	/**
	 * @param name a component name
	 * @return the component of that name, or null
	 */
	public static Component forName(String name)
	{
		return components().get(name);
	}

	/**
	 * @param name a context variable name
	 * @return true if the variable is a component or is set by a factory or DataModel field
	 */
	public static boolean isVariable(String name)
	{
		return components().containsKey(name) || producers().containsKey(name);
	}

	/**
	 * @return every component found
	 */
	public static Collection<Component> getComponents()
	{
		return components().values();
	}

	/**
	 * @return the component name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the component class
	 */
	public Class<?> getBeanClass()
	{
		return beanClass;
	}

	/**
	 * @return the context the instances live in
	 */
	public ScopeType getScope()
	{
		return scope;
	}

	/**
	 * @return true if the instance is created when its context starts
	 */
	public boolean isStartup()
	{
		return startup;
	}

	/**
	 * Creates an instance outside a JSF request, as done for @Startup components: no injection
	 * takes place, the @Create method is called.
	 *
	 * @return the new instance
	 */
	public Object newStartupInstance()
	{
		Object instance = instantiate();
		callCreate(instance);
		return instance;
	}

	/**
	 * Calls the @Destroy method of an instance, if the component has one.
	 *
	 * @param instance an instance of this component
	 */
	public void destroy(Object instance)
	{
		if (destroyMethod != null)
		{
			invoke(destroyMethod, instance);
		}
	}

	private Object newInstance(FacesContext fc)
	{
		Object instance = instantiate();
		Map<String, Object> context = context(fc, scope);
		// Stored first, so that a component injected into this one may have this one injected.
		context.put(name, instance);
		try
		{
			inject(fc, instance);
			callCreate(instance);
		}
		catch (RuntimeException e)
		{
			context.remove(name);
			throw e;
		}
		return instance;
	}

	private Object produce(FacesContext fc, String variable)
	{
		Object instance = getInstance(name, true);
		Method factory = factoryMethods.get(variable);
		Field dataModel = dataModelFields.get(variable);
		if (dataModel != null)
		{
			Object data = get(dataModel, instance);
			if (data == null && factory != null)
			{
				invoke(factory, instance);
				data = get(dataModel, instance);
			}
			return wrap(data);
		}
		Object value = invoke(factory, instance);
		if (value != null)
		{
			// A scope named on @Factory is ignored: the value always goes to the context of the
			// owning component, unlike Seam, which puts it in that scope.
			context(fc, scope).put(variable, value);
			return value;
		}
		return lookup(fc, variable);
	}

	private void inject(FacesContext fc, Object instance)
	{
		if (!injecting)
		{
			return;
		}
		Map<String, Object> request = fc.getExternalContext().getRequestMap();
		Set<Object> injecting = (Set<Object>) request.get(INJECTING_KEY);
		if (injecting == null)
		{
			injecting = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
			request.put(INJECTING_KEY, injecting);
		}
		if (!injecting.add(instance))
		{
			return;
		}
		try
		{
			// Fields are injected when the instance is looked up and are never cleared afterwards,
			// unlike Seam, which injects around each method call and then sets the @In fields back
			// to null.
			injectFields(fc, instance);
		}
		finally
		{
			injecting.remove(instance);
		}
	}

	private void injectFields(FacesContext fc, Object instance)
	{
		for (Field f : inFields)
		{
			In in = f.getAnnotation(In.class);
			String variable = in.value().length() > 0 ? in.value() : f.getName();
			Object value;
			if (variable.startsWith("#{"))
			{
				ELContext el = fc.getELContext();
				value = fc.getApplication().getExpressionFactory().createValueExpression(el, variable, Object.class).getValue(el);
			}
			else
			{
				// @AutoCreate is not read, so a component that is not set yet is created only when
				// create is true, unlike Seam, where @AutoCreate on the component also creates it.
				value = getInstance(variable, in.create());
			}
			if (value == null && in.required())
			{
				throw new IllegalStateException("@In attribute requires non-null value: " + name + "." + f.getName());
			}
			set(f, instance, value);
		}
		for (Field f : requestParameterFields)
		{
			String parameter = f.getAnnotation(RequestParameter.class).value();
			String raw = fc.getExternalContext().getRequestParameterMap().get(parameter.length() > 0 ? parameter : f.getName());
			Object value = raw;
			if (raw != null && f.getType() != String.class)
			{
				UIViewRoot root = fc.getViewRoot() != null ? fc.getViewRoot() : new UIViewRoot();
				value = fc.getApplication().createConverter(MethodType.methodType(f.getType()).wrap().returnType()).getAsObject(fc, root, raw);
			}
			if (value != null || !f.getType().isPrimitive())
			{
				set(f, instance, value);
			}
		}
	}

	private Object instantiate()
	{
		try
		{
			return beanClass.getConstructor().newInstance();
		}
		catch (InvocationTargetException e)
		{
			throw new FacesException("Cannot create component " + name, e.getCause());
		}
		catch (ReflectiveOperationException e)
		{
			throw new FacesException("Cannot create component " + name, e);
		}
	}

	private void callCreate(Object instance)
	{
		if (createMethod != null)
		{
			invoke(createMethod, instance);
		}
	}

	private static Object wrap(Object data)
	{
		if (data == null)
		{
			return null;
		}
		if (data instanceof List)
		{
			return new ListDataModel((List) data);
		}
		if (data instanceof Object[])
		{
			return new ArrayDataModel((Object[]) data);
		}
		// A Map or Set field throws here, unlike Seam, whose @DataModel also wraps those.
		throw new IllegalArgumentException("A @DataModel must be a List or an array, not " + data.getClass().getName());
	}

	private static Object lookup(FacesContext fc, String variable)
	{
		ExternalContext ec = fc.getExternalContext();
		Object value = ec.getRequestMap().get(variable);
		if (value == null)
		{
			value = conversation(fc).get(variable);
		}
		if (value == null && ec.getSession(false) != null)
		{
			value = ec.getSessionMap().get(variable);
		}
		return value != null ? value : ec.getApplicationMap().get(variable);
	}

	private static Map<String, Object> context(FacesContext fc, ScopeType scope)
	{
		ExternalContext ec = fc.getExternalContext();
		switch (scope)
		{
			case CONVERSATION:
				return conversation(fc);
			case APPLICATION:
				return ec.getApplicationMap();
			case SESSION:
				return ec.getSessionMap();
			// PAGE falls to the request map here, so a page-scoped instance is new on each
			// postback, unlike Seam, which keeps page context variables with the view.
			default:
				return ec.getRequestMap();
		}
	}

	/**
	 * @return the variables of the conversation: kept with the view, so that they last over the
	 * postbacks of a view and into the view it navigates to; a new view (a GET) starts a new one,
	 * and so does a view navigated to by a request whose parameter conversationPropagation is
	 * "none" or "end"
	 */
	private static Map<String, Object> conversation(FacesContext fc)
	{
		Map<String, Object> request = fc.getExternalContext().getRequestMap();
		Map<String, Object> variables = (Map<String, Object>) request.get(CONVERSATION_KEY);
		UIViewRoot root = fc.getViewRoot();
		if (root == null)
		{
			// the view is being restored (its bindings set): its conversation is joined below
			if (variables == null)
			{
				variables = new HashMap<String, Object>();
				request.put(CONVERSATION_KEY, variables);
			}
			return variables;
		}
		Map<String, Object> kept = (Map<String, Object>) root.getAttributes().get(CONVERSATION_KEY);
		if (kept == null)
		{
			// a new view: it starts a conversation, or goes on with the one of the view it came from
			String propagation = fc.getExternalContext().getRequestParameterMap().get("conversationPropagation");
			boolean propagate = !"none".equals(propagation) && !"end".equals(propagation);
			kept = variables != null && propagate ? variables : new HashMap<String, Object>();
			root.getAttributes().put(CONVERSATION_KEY, kept);
		}
		else if (variables != null && variables != kept)
		{
			for (Map.Entry<String, Object> e : variables.entrySet())
			{
				if (!kept.containsKey(e.getKey()))
				{
					kept.put(e.getKey(), e.getValue());
				}
			}
		}
		request.put(CONVERSATION_KEY, kept);
		return kept;
	}

	private static Object invoke(Method m, Object instance)
	{
		try
		{
			return m.invoke(instance);
		}
		catch (InvocationTargetException e)
		{
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
			{
				throw (RuntimeException) cause;
			}
			throw new FacesException(m.getName() + " failed", cause);
		}
		catch (IllegalAccessException e)
		{
			throw new FacesException(e);
		}
	}

	private static Object get(Field f, Object instance)
	{
		try
		{
			return f.get(instance);
		}
		catch (IllegalAccessException e)
		{
			throw new FacesException(e);
		}
	}

	private static void set(Field f, Object instance, Object value)
	{
		try
		{
			f.set(instance, value);
		}
		catch (IllegalAccessException e)
		{
			throw new FacesException(e);
		}
	}

	private static <T extends java.lang.reflect.AccessibleObject> T accessible(T member)
	{
		member.setAccessible(true);
		return member;
	}

	private static String propertyName(String methodName)
	{
		if (methodName.length() > 3 && methodName.startsWith("get"))
		{
			return Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4);
		}
		return methodName;
	}

	private static synchronized Map<String, Component> components()
	{
		if (components == null)
		{
			scan();
		}
		return components;
	}

	private static synchronized Map<String, Component> producers()
	{
		components();
		return producers;
	}

	private static void scan()
	{
		Map<String, Component> found = new HashMap<String, Component>();
		Map<String, Component> produced = new HashMap<String, Component>();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null)
		{
			loader = Component.class.getClassLoader();
		}
		try
		{
			List<String> classNames = new ArrayList<String>();
			for (String marker : new String[] { "seam.properties", "META-INF/seam.properties" })
			{
				for (Enumeration<URL> e = loader.getResources(marker); e.hasMoreElements();)
				{
					findClasses(e.nextElement(), marker, classNames);
				}
			}
			for (String className : classNames)
			{
				Component component;
				try
				{
					Class<?> c = Class.forName(className, false, loader);
					Name n = c.getAnnotation(Name.class);
					if (n == null)
					{
						continue;
					}
					component = new Component(n.value(), c);
				}
				catch (LinkageError e)
				{
					Logger.getLogger(Component.class.getName()).warning("Component class " + className + " cannot be loaded: " + e);
					continue;
				}
				catch (ClassNotFoundException e)
				{
					Logger.getLogger(Component.class.getName()).warning("Component class " + className + " cannot be loaded: " + e);
					continue;
				}
				if (found.put(component.name, component) != null)
				{
					// @Install is not read: every @Name class is installed and a shared name
					// always throws, unlike Seam, which lets the higher install precedence win.
					throw new IllegalStateException("Two components named " + component.name);
				}
				for (String variable : component.factoryMethods.keySet())
				{
					produced.put(variable, component);
				}
				for (String variable : component.dataModelFields.keySet())
				{
					produced.put(variable, component);
				}
			}
		}
		catch (IOException e)
		{
			throw new FacesException("Cannot scan for components", e);
		}
		producers = produced;
		components = found;
	}

	/**
	 * Lists the classes of a class path root, given the URL of its marker file, whose class file
	 * names the @Name annotation.
	 */
	private static void findClasses(URL markerUrl, String marker, List<String> classNames) throws IOException
	{
		if ("jar".equals(markerUrl.getProtocol()))
		{
			JarFile jar = ((JarURLConnection) markerUrl.openConnection()).getJarFile();
			for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();)
			{
				JarEntry entry = e.nextElement();
				if (entry.getName().endsWith(".class") && namesComponent(jar.getInputStream(entry)))
				{
					classNames.add(className(entry.getName()));
				}
			}
		}
		else if ("file".equals(markerUrl.getProtocol()))
		{
			File root;
			try
			{
				root = new File(markerUrl.toURI());
			}
			catch (URISyntaxException e)
			{
				throw new IOException(e);
			}
			for (int i = 0; i < marker.split("/").length; i++)
			{
				root = root.getParentFile();
			}
			findClasses(root, "", classNames);
		}
	}

	private static void findClasses(File dir, String prefix, List<String> classNames) throws IOException
	{
		File[] files = dir.listFiles();
		if (files == null)
		{
			return;
		}
		for (File f : files)
		{
			if (f.isDirectory())
			{
				findClasses(f, prefix + f.getName() + "/", classNames);
			}
			else if (f.getName().endsWith(".class") && namesComponent(new java.io.FileInputStream(f)))
			{
				classNames.add(className(prefix + f.getName()));
			}
		}
	}

	private static boolean namesComponent(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
			{
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("ISO-8859-1").contains(NAME_ANNOTATION);
		}
		finally
		{
			in.close();
		}
	}

	private static String className(String path)
	{
		return path.substring(0, path.length() - ".class".length()).replace('/', '.');
	}
}
