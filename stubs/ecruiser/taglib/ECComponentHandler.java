/*
 * Part of the stand-in for the ecruiser JSF component library (not served by any registry): the
 * Facelets tag handler of its components (META-INF/ecruiser.taglib.xml).
 */
package ecruiser.taglib;

import com.sun.facelets.FaceletContext;
import com.sun.facelets.tag.MetaRule;
import com.sun.facelets.tag.MetaRuleset;
import com.sun.facelets.tag.Metadata;
import com.sun.facelets.tag.MetadataTarget;
import com.sun.facelets.tag.TagAttribute;
import com.sun.facelets.tag.jsf.ComponentConfig;
import com.sun.facelets.tag.jsf.ComponentHandler;

import ecruiser.component.ClientEventSource;

/**
 * Sets a component's tag attributes as Facelets does, except that an event attribute ("on...")
 * whose value is one method expression, such as onclick="#{bean.method}", becomes a server
 * handler of that event.
 */
public class ECComponentHandler extends ComponentHandler
{
	private static final MetaRule EVENT_RULE = new MetaRule()
	{
		public Metadata applyRule(String name, final TagAttribute attribute, MetadataTarget meta)
		{
			if (!name.startsWith("on") || !attribute.getValue().trim().matches("#\\{[^}]*\\}")
				|| !ClientEventSource.class.isAssignableFrom(meta.getTargetClass()))
			{
				return null;
			}
			return new Metadata()
			{
				public void applyMetadata(FaceletContext ctx, Object instance)
				{
					((ClientEventSource) instance).whenDo(attribute.getLocalName(), attribute.getValue().trim());
				}
			};
		}
	};

	/**
	 * @param config the tag's configuration
	 */
	public ECComponentHandler(ComponentConfig config)
	{
		super(config);
	}

	protected MetaRuleset createMetaRuleset(Class type)
	{
		return super.createMetaRuleset(type).addRule(EVENT_RULE);
	}
}
