/*
 * Checks a Component before it is stored. It checks the name, the base URL and uniqueness against
 * stored components, and collects every problem found so that one ValidationException reports them
 * all. The name and URL checks each stop at their first failure. The uniqueness check always runs
 * and may add one message per clash.
 */
package com.ericsson.neptune.componentmgr.ejb;

import com.ericsson.neptune.componentmgr.service.IComponentManager;
import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.validation.ValidationException;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ComponentValidator
{
	private final IComponentManager componentManager;
	private static final int NAME_MAX_LENGTH = 100;
	private static final int URL_MAX_LENGTH = 200;
	
	public ComponentValidator(IComponentManager componentManager)
	{
		this.componentManager = componentManager;
	}

	public void validateComponent(Component component) throws ValidationException
	{
		List<String> validationMessages = new ArrayList<String>();
		validateName(component, validationMessages);
		validateBaseURL(component, validationMessages);
		ensureUniqueness(component, validationMessages);
		if (!validationMessages.isEmpty())
		{
			throw new ValidationException(validationMessages);
		}
	}

	private void validateName(Component component, List<String> messages)
	{
		String name = component.getName();
		// Allows only ASCII letters, digits, underscores and hyphens; for example, "my comp" fails
		// because of the space.
		String pattern = "^[a-zA-Z0-9_-]*$";
		if (isBlank(name))
		{
			messages.add("Component Name is required.");
			return;
		}
		if (name.length() > NAME_MAX_LENGTH)
		{
			messages.add("Component Name exceeds maximum length of " + NAME_MAX_LENGTH);
			return;
		}
		if (!name.matches(pattern))
		{
			messages.add("Component Name can contain only alphanumeric characters, underscores and hyphens");
			return;
		}
	}
	
	private void validateBaseURL(Component component, List<String> messages)
	{
		String baseURL = component.getBaseURL();
		URL url = null;
		if (isBlank(baseURL))
		{
			messages.add("Component URL is required.");
			return;
		}
		if (baseURL.length() > URL_MAX_LENGTH)
		{
			messages.add("Component URL exceeds maximum length of " + URL_MAX_LENGTH);
			return;
		}
		try
		{
			// The URL constructor rejects text that has no protocol, such as "host/path".
			url = new URL(baseURL);
		}
		catch (MalformedURLException e)
		{
			messages.add("Component URL is malformed");
			return;
		}
		try
		{
			url.toURI();
		}
		catch (URISyntaxException e)
		{
			messages.add("Component URL is not formatted strictly according to RFC2396");
		}
	}
	
	private void ensureUniqueness(Component component, List<String> messages)
	{
		String name = component.getName();
		String baseURL = component.getBaseURL();
		List<Component> existingComponents = componentManager.getComponents();
		for (Component existingComponent : existingComponents)
		{
			// The comparison ignores case, so an existing "Foo" blocks a new "foo". An existing
			// component equal to the one being checked, by Component.equals, is skipped.
			if (existingComponent.getName().equalsIgnoreCase(name) && !existingComponent.equals(component))
			{
				messages.add("Component Name already used by \"" + existingComponent.getName() + "\"");
			}
			if (existingComponent.getBaseURL().equalsIgnoreCase(baseURL) && !existingComponent.equals(component))
			{
				messages.add("Component URL already used by \"" + existingComponent.getName() + "\"");
			}
		}
	}
	
	private boolean isBlank(String s)
	{
		// Whitespace-only text counts as blank.
		return s == null || s.trim().isEmpty();
	}

}
