/*
 * Builds a full registration document through the ObjectFactory: a default location and a named
 * location, a module with a permission, a group menu holding a URL item, and a portlet. The
 * document is marshalled under the factory's Component root element and checked as text. It is
 * then read back the same way ComponentSynchronizer reads it, with a context built from the
 * package name and loader and a StreamSource cast to JAXBElement. The read-back fields are
 * asserted, and writing them again must give the same XML. A second test only checks that the
 * three other binding packages build contexts.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

/**
 * A component registration document written through the ObjectFactory and read back the way the component
 * synchronizer reads it.
 */
public class ComponentDocumentTest {

    /**
     * An instance field, so JUnit's new instance per test method gives each test its own factory.
     */
    private final ObjectFactory factory = new ObjectFactory();

    @Test
    @SuppressWarnings("unchecked")
    public void registrationDocumentRoundTrips() throws Exception {
        ComponentType component = named(factory.createComponentType(), "cms", "CMS");
        component.setLocations(factory.createLocationListType());
        LocationType defaultLocation = factory.createLocationType();
        defaultLocation.setValue("http://app:8080/cms");
        component.getLocations().setDefaultLocation(defaultLocation);
        // The name is an attribute and the URL is the element text, giving <Location
        // name="images">…</Location>.
        NamedLocationType images = factory.createNamedLocationType();
        images.setName("images");
        images.setValue("http://app:8080/images");
        component.getLocations().getLocation().add(images);

        ModuleType module = named(factory.createModuleType(), "cms", "Content");
        module.setPermissions(factory.createPermissionListType());
        module.getPermissions().getPermission().add(named(factory.createPermissionType(), "view", "View"));
        component.setModules(factory.createModuleListType());
        component.getModules().getModule().add(module);

        URLMenuItemType item = named(factory.createURLMenuItemType(), "articles", "Articles");
        // Refers to the named location "images"; the read-back check asserts that name survives.
        item.setUrl(url("images", "/articles.html"));
        item.setAuthorization(authorization("cms", "view"));
        GroupMenuItemType group = named(factory.createGroupMenuItemType(), "content", "Content");
        group.setMergeRequired(true);
        group.setChildren(factory.createMenuItemListType());
        // Groups and items share one list, and the casts after reading rely on the order they were
        // added in.
        group.getChildren().getMenuGroupOrMenuItem().add(item);
        component.setMenuItems(factory.createMenuItemListType());
        component.getMenuItems().getMenuGroupOrMenuItem().add(group);

        PortletType portlet = named(factory.createPortletType(), "latest", "Latest");
        // With a null location name, the portlet URL names no location.
        portlet.setUrl(url(null, "/portlets/latest"));
        portlet.setAuthorization(authorization("cms", "view"));
        component.setPortlets(factory.createPortletListType());
        component.getPortlets().getPortlet().add(portlet);

        // Built the same way as the synchronizer's unmarshaller, so both read through the same
        // context setup.
        JAXBContext context = JAXBContext.newInstance(ObjectFactory.class.getPackage().getName(),
                ObjectFactory.class.getClassLoader());
        String xml = marshal(context, component);
        // These checks match exact serialized text, so they depend on attribute order and on no
        // whitespace inside these elements.
        assertTrue(xml, xml.contains("name=\"cms\" displayName=\"CMS\""));
        assertTrue(xml, xml.contains("<DefaultLocation>http://app:8080/cms</DefaultLocation>"));
        assertTrue(xml, xml.contains("<Location name=\"images\">http://app:8080/images</Location>"));

        // The same unmarshal-and-cast path that unmarshallComponentType uses.
        ComponentType read = ((JAXBElement<ComponentType>) context.createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader(xml)))).getValue();
        assertEquals("CMS", read.getDisplayName());
        ModuleType readModule = read.getModules().getModule().get(0);
        assertEquals("cms", readModule.getName());
        assertEquals("View", readModule.getPermissions().getPermission().get(0).getDisplayName());
        GroupMenuItemType readGroup = (GroupMenuItemType) read.getMenuItems().getMenuGroupOrMenuItem().get(0);
        assertTrue(readGroup.isMergeRequired());
        URLMenuItemType readItem = (URLMenuItemType) readGroup.getChildren().getMenuGroupOrMenuItem().get(0);
        assertEquals("images", readItem.getUrl().getLocationName());
        assertEquals("view", readItem.getAuthorization().getPermission().get(0).getPermissionName());
        assertEquals("Latest", read.getPortlets().getPortlet().get(0).getDisplayName());
        // written again, the document read back is the one sent: nothing lost or changed
        assertEquals(xml, marshal(context, read));
    }

    @Test
    public void otherBindingsLoad() throws Exception {
        // Only building each context is checked; newInstance throws if the classes reachable from
        // that ObjectFactory carry conflicting or invalid annotations.
        JAXBContext.newInstance(com.ericsson.neptune.distributed.serviceRegistry.jaxb.ObjectFactory.class);
        JAXBContext.newInstance(com.ericsson.neptune.distributed.componentIntegration.jaxb.ObjectFactory.class);
        JAXBContext.newInstance(com.ericsson.neptune.distributed.componentIntegrationCallback.jaxb.ObjectFactory.class);
    }

    /**
     * Wraps the component in the factory's root element, the JAXBElement that the read path casts
     * to.
     */
    private String marshal(JAXBContext context, ComponentType component) throws Exception {
        StringWriter out = new StringWriter();
        context.createMarshaller().marshal(factory.createComponent(component), out);
        return out.toString();
    }

    /**
     * The generic return keeps the caller's subtype, e.g. URLMenuItemType, so no cast is needed.
     */
    private static <T extends NamedEntityType> T named(T entity, String name, String displayName) {
        entity.setName(name);
        entity.setDisplayName(displayName);
        return entity;
    }

    private URLType url(String locationName, String path) {
        URLType url = factory.createURLType();
        url.setLocationName(locationName);
        url.setPath(path);
        return url;
    }

    /**
     * Builds a one-entry permission list; each caller gets a list of its own.
     */
    private AuthorizationDataListType authorization(String moduleName, String permissionName) {
        AuthorizationDataType permission = factory.createAuthorizationDataType();
        permission.setModuleName(moduleName);
        permission.setPermissionName(permissionName);
        AuthorizationDataListType list = factory.createAuthorizationDataListType();
        list.getPermission().add(permission);
        return list;
    }
}
