package com.ibm.p8.utilities.util;

/**
 * Miscellaneous class loader methods for parsing PHP scripts.
 * 
 */
public class ClassLoaderUtils {

  /**
   * Constructor
   * 
   */
  private ClassLoaderUtils() {
    super();
  }
  
  /**
   * First tries to load a class using the context class loader. If PHP is being
   * run with PHP/J and the class is part of PHP/J then this will fail. So try
   * to get the class from the PHP/J class loader.
   * 
   * @param className The fully qualified class name.
   */
  public static Class<?> loadClass(final String className) throws ClassNotFoundException {
    ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
    try {
      return contextClassLoader.loadClass(className);
    } catch (ClassNotFoundException classNotFoundException) {
      ClassLoader utilsClassLoader =  ClassLoaderUtils.class.getClassLoader();
      // If the context loader is the loader that loaded this class, retrying would repeat the same
      // failed lookup, so the original exception is rethrown instead.
      if (contextClassLoader != utilsClassLoader) {
        return utilsClassLoader.loadClass(className);
      } else {
        throw classNotFoundException;
      }
    }
  }
}
