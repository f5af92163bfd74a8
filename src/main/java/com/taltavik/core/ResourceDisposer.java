package com.taltavik.core;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.platform.AudioTrack;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Logger;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SimpleList;
import com.taltavik.platform.SpineSkeleton;

import java.lang.reflect.Field;

/**
 * Utility class used to dispose the objects of the specified class type
 *
 */
public class ResourceDisposer {
    /**
     * Finds the specified object and disposes each field assigned to it, then it sets the field to null reference
     *
     * @param object        the object to be disposed
     * @param exclusionList the list of objects that are excluded from memory deallocation
     * @param isClass       mark true if class parameter is class, else it is object
     */
    public static void disposeAll(Object object, SimpleList<Object> exclusionList, boolean isClass) {
        // With isClass set, the argument is itself a Class and its fields are read with that Class
        // as the receiver. This works for static fields and throws for instance fields; the
        // exception is caught below.
        Class resourceClass;
        if (isClass) {
            resourceClass = (Class) object;
        }
        else {
            resourceClass = object.getClass();
        }
        PlatformService.logMemoryStats();

        //Iterate all fields of the resource class
        Logger.log("Deallocationg " + resourceClass.getDeclaredFields().length + " resources from " + object.getClass().getName() + "...",
                (short) 1);
        // getDeclaredFields covers only fields declared by this class, not inherited ones.
        for (int i = 0; i < resourceClass.getDeclaredFields().length; i++) {
            Field objectField = resourceClass.getDeclaredFields()[i];

            boolean isExcluded = false;//to mark whether the field is excluded or not
            // Excluded, primitive and null-valued fields leave through continue and are never set
            // to null. Every other field is nulled below, even if its release threw.
            try {
                //Allow java to access this variable even if it is private or any non public modifier
                objectField.setAccessible(true);

                //Skip the fields that are in exclusion list
                isExcluded = isExcluded(objectField.get(object), exclusionList);
                if (isExcluded) {
                    Logger.log("Excluding " + objectField.getName(), (short) 1);
                    continue;
                }
                Logger.log(
                           "[" + (i + 1) + "] Unloading... " + objectField.getName() + " : " + objectField.get(object),
                           (short) 1);

                //Primitive fields and null references are skipped without being cleared
                if (objectField.getType().isPrimitive()) {
                    continue;
                }

                if (resourceClass == null || objectField.get(object) == null) {
                    continue;
                }

                Object obj;
                // Dispatch compares the declared field type exactly. A field declared as a
                // subclass or supertype of these types is not released, only nulled.
                if (objectField.getType().equals(Bitmap.class)) {
                    obj = objectField.get(object);
                    // dispose and release are looked up by name through reflection. A missing
                    // method throws NoSuchMethodException, which the general handler catches.
                    obj.getClass().getMethod("dispose").invoke(obj);
                }
                else if (objectField.getType().equals(TextureAtlas.class)) {
                    obj = objectField.get(object);
                    obj.getClass().getMethod("dispose").invoke(obj);
                }
                else if (objectField.getType().equals(GameObject.class)) {
                    ((GameObject) objectField.get(object)).release();
                }
                else if (objectField.getType().equals(GameSprite.class)) {
                    obj = objectField.get(object);
                    obj.getClass().getMethod("release").invoke(obj);
                }
                else if (objectField.getType().equals(SpineSkeleton.class)) {
                    ((SpineSkeleton) objectField.get(object)).release();
                }
                else if (objectField.getType().equals(AudioTrack.class)) {
                    ((AudioTrack) objectField.get(object)).unload();
                }
            }
            catch (IllegalArgumentException | NullPointerException e1) {
                Logger.log("Exception in Deallocate but things are under control");
            }
            catch (Exception e2) {
                Logger.log("Exception in Deallocate but things are under control");
            }
            try {
                // Fields that refuse the write, such as static finals, throw here. The error is
                // logged and the loop continues.
                objectField.set(object, null);
            }
            catch (Exception e) {
                Logger.log("Exception in Deallocate but things are under control");
            }
        }

        // System.gc is only a request. Memory stats are logged before and after so the effect can
        // be compared.
        System.gc();

        PlatformService.logMemoryStats();
        PlatformService.sleepThread(100);
    }

    /**
     * @param object        the object that is to be checked in the list
     * @param exclusionList the objects to be excluded
     * @return true if the specified object is in the exclusion list, return false if the specified object is not in the exclusion list
     */
    private static boolean isExcluded(Object object, SimpleList<Object> exclusionList) {
        boolean result = false;

        if (object == null || exclusionList == null) {
            return result;
        }

        //Iterate exclusionlist to check for objectField in it.
        for (int k = 0; k < exclusionList.size(); k++) {
            // Matching uses the list element's equals, which is identity unless that type
            // overrides it. A null field value is never excluded.
            if (exclusionList.get(k).equals(object)) {
                return true;
            }
        }
        return result;
    }
}
