package com.ericsson.neptune.cms;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.NullRealm;
import org.apache.openejb.loader.SystemInstance;
import org.apache.openejb.spi.SecurityService;
import org.apache.tomee.catalina.TomcatSecurityService;

import org.apache.tomee.embedded.Configuration;
import org.apache.tomee.embedded.Container;

/**
 * The one embedded TomEE of the tests, with the built cms war deployed at /cms as the start deploys it.
 */
public final class CmsServer
{
    private static Container container;
    private static ClassLoader cmsClassLoader;
    private static int port;
    private static Object provider;
    private static String providerUrl;

    private CmsServer()
    {
    }

    public static synchronized String baseUrl() throws Exception
    {
        if (container == null)
        {
            try (ServerSocket socket = new ServerSocket(0))
            {
                port = socket.getLocalPort();
            }
            container = new Container(new Configuration().http(port).randomHttpPort().property("openejb.deployments.classpath", "false"));
            // the sign-in provider stand-in (of the war's stubs) answers on a port chosen now, which the security filters
            // of cms read from the product's providerUrls.properties when cms starts
            int providerPort;
            try (ServerSocket socket = new ServerSocket(0))
            {
                providerPort = socket.getLocalPort();
            }
            providerUrl = "http://localhost:" + providerPort + "/provider";
            Path providerUrls = Paths.get(System.getProperty("com.sysavio.cms.product.dir"), "conf/neptune/providerUrls.properties");
            byte[] shippedProviderUrls = Files.readAllBytes(providerUrls);
            Files.write(providerUrls, Arrays.asList("neptune_sso_oauth2_provider_validate_url=" + providerUrl + "/oauth/validate",
                            "neptune_sso_oauth2_provider_refreshtoken_url=" + providerUrl + "/refreshtoken"));
            try
            {
                cmsClassLoader = container.deploy("cms", new File(System.getProperty("cms.war"))).getClassLoader();
            }
            finally
            {
                // read at the start: the war keeps the shipped file
                Files.write(providerUrls, shippedProviderUrls);
            }
            provider = create("standin.signin.SignInProviderStandIn", "http://localhost:" + container.getConfiguration().getHttpPort() + "/cms", 3600);
            call(provider, "start", new InetSocketAddress("localhost", providerPort));
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try
                {
                    call(provider, "stop");
                    container.close();
                }
                catch (Exception e)
                {
                    // going down anyway
                }
            }));
        }
        return "http://localhost:" + container.getConfiguration().getHttpPort() + "/cms";
    }

    /**
     * Deploys a web app folder at /name in the same container, beside cms.
     */
    public static void deploy(String name, File webapp) throws Exception
    {
        baseUrl();
        container.deploy(name, webapp);
    }

    /**
     * The sign-in provider stand-in that cms validates Bearer tokens at (a SignInProviderStandIn, reached through
     * {@link #call}), and its base URL.
     */
    public static Object provider() throws Exception
    {
        baseUrl();
        return provider;
    }

    public static String providerUrl() throws Exception
    {
        baseUrl();
        return providerUrl;
    }

    /**
     * A bean of cms found as the program finds it, through its InjectionUtil ("cms/<Bean>/local"). The tests hold no
     * copy of cms's classes, so they use its beans through {@link #call}.
     */
    public static Object bean(String jndiName, String interfaceName) throws Exception
    {
        baseUrl();
        return call(Class.forName("com.sysavio.neptune.util.InjectionUtil", true, cmsClassLoader), "injectInstance", jndiName,
                Class.forName(interfaceName, true, cmsClassLoader));
    }

    /**
     * A new object of a class of cms, made in cms's class loader.
     */
    public static Object create(String className, Object... args) throws Exception
    {
        baseUrl();
        return call(Class.forName(className, true, cmsClassLoader), "<init>", args);
    }

    public static Class<?> load(String className) throws Exception
    {
        baseUrl();
        return Class.forName(className, true, cmsClassLoader);
    }

    /**
     * Calls target's public method of that name that takes these arguments (a static one when target is a class) in cms's
     * class loader, and throws what the method throws.
     */
    public static Object call(Object target, String name, Object... args) throws Exception
    {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        List<Executable> methods = new ArrayList<Executable>(Arrays.asList(type.getMethods()));
        methods.addAll(Arrays.asList(type.getConstructors()));
        for (Executable method : methods)
        {
            if ((method instanceof Constructor ? "<init>" : method.getName()).equals(name) && accepts(method, args))
            {
                Thread thread = Thread.currentThread();
                ClassLoader testClassLoader = thread.getContextClassLoader();
                thread.setContextClassLoader(cmsClassLoader);
                try
                {
                    return method instanceof Constructor ? ((Constructor<?>) method).newInstance(args)
                            : ((Method) method).invoke(target instanceof Class ? null : target, args);
                }
                catch (InvocationTargetException e)
                {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
                finally
                {
                    thread.setContextClassLoader(testClassLoader);
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    private static boolean accepts(Executable executable, Object[] args)
    {
        Class<?>[] types = executable.getParameterTypes();
        for (int i = 0; i < types.length && types.length == args.length; i++)
        {
            if (args[i] != null && !types[i].isPrimitive() && !types[i].isInstance(args[i]))
            {
                return false;
            }
        }
        return types.length == args.length;
    }

    /**
     * Runs the task with userName as the caller that cms's beans see, as in a request that user signed in to.
     */
    public static <T> T asUser(String userName, Callable<T> task) throws Exception
    {
        TomcatSecurityService security = (TomcatSecurityService) SystemInstance.get().getComponent(SecurityService.class);
        Object state = security.enterWebApp(new NullRealm(), new GenericPrincipal(userName, null, Collections.emptyList()), null);
        try
        {
            return task.call();
        }
        finally
        {
            security.exitWebApp(state);
        }
    }

    public static HttpURLConnection open(String path) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection;
    }
}
