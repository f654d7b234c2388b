/*
 * Stand-in for the JBoss AS 5 EJB3 extension annotation of the same name, which no registry serves in a
 * usable form. It only marks an interface as a management view; TomEE gives it no meaning.
 */
package org.jboss.ejb3.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Management
{
}
