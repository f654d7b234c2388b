package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.ericsson.neptune.distributed.component.jaxb package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * This is the qualified name of the root Component element. Its namespace must match the one
     * in package-info, or a document's root element will not bind to ComponentType.
     */
    private final static QName _Component_QNAME = new QName("http://www.vendor.example/component", "Component");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.ericsson.neptune.distributed.component.jaxb
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ComponentType }
     * 
     */
    public ComponentType createComponentType() {
        // Each method only calls a constructor. JAXB also reads this @XmlRegistry class to find
        // the types in this package, so removing a method can drop that type from the context.
        return new ComponentType();
    }

    /**
     * Create an instance of {@link ComponentDependenciesType }
     * 
     */
    public ComponentDependenciesType createComponentDependenciesType() {
        return new ComponentDependenciesType();
    }

    /**
     * Create an instance of {@link PortletType }
     * 
     */
    public PortletType createPortletType() {
        return new PortletType();
    }

    /**
     * Create an instance of {@link GroupMenuItemType }
     * 
     */
    public GroupMenuItemType createGroupMenuItemType() {
        return new GroupMenuItemType();
    }

    /**
     * Create an instance of {@link ModuleType }
     * 
     */
    public ModuleType createModuleType() {
        return new ModuleType();
    }

    /**
     * Create an instance of {@link URLType }
     * 
     */
    public URLType createURLType() {
        return new URLType();
    }

    /**
     * Create an instance of {@link PathMappingsType }
     * 
     */
    public PathMappingsType createPathMappingsType() {
        return new PathMappingsType();
    }

    /**
     * Create an instance of {@link AuthorizationDataListType }
     * 
     */
    public AuthorizationDataListType createAuthorizationDataListType() {
        return new AuthorizationDataListType();
    }

    /**
     * Create an instance of {@link LocationType }
     * 
     */
    public LocationType createLocationType() {
        return new LocationType();
    }

    /**
     * Create an instance of {@link MenuItemListType }
     * 
     */
    public MenuItemListType createMenuItemListType() {
        return new MenuItemListType();
    }

    /**
     * Create an instance of {@link PermissionType }
     * 
     */
    public PermissionType createPermissionType() {
        return new PermissionType();
    }

    /**
     * Create an instance of {@link PermissionListType }
     * 
     */
    public PermissionListType createPermissionListType() {
        return new PermissionListType();
    }

    /**
     * Create an instance of {@link ModuleListType }
     * 
     */
    public ModuleListType createModuleListType() {
        return new ModuleListType();
    }

    /**
     * Create an instance of {@link StyleType }
     * 
     */
    public StyleType createStyleType() {
        return new StyleType();
    }

    /**
     * Create an instance of {@link NamedLocationType }
     * 
     */
    public NamedLocationType createNamedLocationType() {
        return new NamedLocationType();
    }

    /**
     * Create an instance of {@link PathMappingType }
     * 
     */
    public PathMappingType createPathMappingType() {
        return new PathMappingType();
    }

    /**
     * Create an instance of {@link LocationListType }
     * 
     */
    public LocationListType createLocationListType() {
        return new LocationListType();
    }

    /**
     * Create an instance of {@link AuthorizationDataType }
     * 
     */
    public AuthorizationDataType createAuthorizationDataType() {
        return new AuthorizationDataType();
    }

    /**
     * Create an instance of {@link URLMenuItemType }
     * 
     */
    public URLMenuItemType createURLMenuItemType() {
        return new URLMenuItemType();
    }

    /**
     * Create an instance of {@link PortletListType }
     * 
     */
    public PortletListType createPortletListType() {
        return new PortletListType();
    }

    /**
     * Create an instance of {@link StyleListType }
     * 
     */
    public StyleListType createStyleListType() {
        return new StyleListType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ComponentType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.vendor.example/component", name = "Component")
    public JAXBElement<ComponentType> createComponent(ComponentType value) {
        // ComponentType has no @XmlRootElement, so it must be wrapped this way to be marshalled as
        // a document root. The null scope makes Component a global element. Unmarshalling also
        // returns a JAXBElement, and getValue() gives the ComponentType.
        return new JAXBElement<ComponentType>(_Component_QNAME, ComponentType.class, null, value);
    }

}
