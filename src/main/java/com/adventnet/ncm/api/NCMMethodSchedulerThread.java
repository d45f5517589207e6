/*
 * Calls a named public method by reflection on an instance of a given class, run as a Runnable.
 * run first obtains an instance through getInstance, which tries no-argument construction and then
 * a static getInstance method, and only then looks up and invokes the method. Any failure is
 * logged and printed to standard error, never rethrown.
 */
package com.adventnet.ncm.api;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.logging.Level;
import java.util.logging.Logger;

class NCMMethodSchedulerThread implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(NCMMethodSchedulerThread.class.getName());

    Class<?> className;
    String methodName;
    /**
     * argumentTypes selects the method overload and arguments must match it in order and count.
     */
    Class[] argumentTypes;
    Object[] arguments;

    //Note: using default modifier to prevent access from any other place

    public NCMMethodSchedulerThread(Class<?> className, String methodName, Class[] argumentTypes, Object[] arguments) {
        this.className = className;
        this.methodName = methodName;
        this.argumentTypes = argumentTypes;
        this.arguments = arguments;
    }

    @Override
    public void run() {

        try {
            Object instance = getInstance(className);
            if (instance == null) {
                throw new RuntimeException("Instance cannot be created/obtained for class " + className.getName() + " either through public constructor and getInstance method");
            } else {
                //call the method
                if (argumentTypes != null && argumentTypes.length != 0) {
                    // getMethod finds public methods only, inherited ones included.
                    Method method = className.getMethod(methodName, argumentTypes);
                    method.invoke(instance, arguments);
                } else {
                    Method method = className.getMethod(methodName);
                    method.invoke(instance);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "####NCMMethodSchedulerThread not able to create instance/invoke method for class " + className.getName() + "| methodName = " + methodName + " | " + e.getMessage());
            e.printStackTrace();
        }
    }

    private Object getInstance(Class<?> className) {
        try {
            // Works only when an accessible no-argument constructor exists.
            return className.newInstance();
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "####NCMMethodSchedulerThread not able to create instance using reflection for class " + className.getName());
        }
        //try a public no-argument constructor
        try {
            Constructor<?>[] constructors = className.getConstructors();
            for (Constructor constructor : constructors) {
                Parameter[] parameters = constructor.getParameters();
                if (parameters.length == 0) {
                    //now call constructor
                    return constructor.newInstance(null);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "####NCMMethodSchedulerThread no public constructor is available for class " + className.getName());
        }

        //lastly try for getInstance() static method
        try {
            // getDeclaredMethod sees only methods declared on this class itself, and invoke(null)
            // succeeds only if that method is static.
            Method method = className.getDeclaredMethod("getInstance");
            return method.invoke(null);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "####NCMMethodSchedulerThread getInstance method is not available for class " + className.getName());
        }
        // A null here makes run throw, and its own catch logs that exception.
        return null;
    }
}
