// Stand-in for a piece of Gradle, not part of the plugin: it replaces the class of the same name in
// the Gradle runtime jar (it comes ahead of that jar on the class path) so that Gradle's in-process
// ProjectBuilder can run the plugin as a real build would: the plugin's classes in a plugins class
// loader of their own, and the Gradle API filter that isolated workers need.
package org.gradle.initialization

import java.net.URL
import java.net.URLClassLoader
import org.gradle.internal.classloader.FilteringClassLoader
import org.gradle.internal.reflect.DirectInstantiator

class FlatClassLoaderRegistry(private val classLoader: ClassLoader) : ClassLoaderRegistry {
    private val plugins: ClassLoader by lazy {
        if (pluginClasspath.isEmpty()) classLoader else PluginsClassLoader(pluginClasspath.toTypedArray(), classLoader)
    }

    override fun getGradleApiClassLoader(): ClassLoader = classLoader

    override fun getRuntimeClassLoader(): ClassLoader = classLoader

    override fun getPluginsClassLoader(): ClassLoader = plugins

    override fun getGradleCoreApiClassLoader(): ClassLoader = classLoader

    /** Built the way DefaultClassLoaderRegistry builds it, from every GradleApiSpecProvider. */
    override fun getGradleApiFilterSpec(): FilteringClassLoader.Spec {
        val api = GradleApiSpecAggregator(classLoader, DirectInstantiator.INSTANCE).aggregate()
        return FilteringClassLoader.Spec().apply {
            api.exportedResources.forEach { allowResource(it) }
            api.exportedResourcePrefixes.forEach { allowResources(it) }
            api.exportedClasses.forEach { allowClass(it) }
            api.exportedPackages.forEach { allowPackage(it) }
            api.unexportedPackages.forEach { disallowPackage(it) }
        }
    }

    override fun getGradleWorkerExtensionSpec(): MixInLegacyTypesClassLoader.Spec = throw UnsupportedOperationException()

    /**
     * Loads the classes it holds itself before asking its parent, since the plugin's classes may
     * also be on the JVM's class path (as in the tests).
     */
    private class PluginsClassLoader(urls: Array<URL>, parent: ClassLoader) : URLClassLoader(urls, parent) {
        override fun loadClass(name: String, resolve: Boolean): Class<*> =
            synchronized(getClassLoadingLock(name)) {
                findLoadedClass(name)
                    ?: try {
                        findClass(name)
                    } catch (e: ClassNotFoundException) {
                        super.loadClass(name, resolve)
                    }
            }
    }

    companion object {
        /** The plugins on the build script's class path; the host sets it before the first build. */
        @JvmStatic
        var pluginClasspath: List<URL> = emptyList()
    }
}
