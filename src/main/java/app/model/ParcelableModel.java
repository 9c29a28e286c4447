/*
 * Abstract base that lets model classes share the Parcelable type.
 */
package app.model;

import android.os.Parcelable;

public abstract class ParcelableModel implements Parcelable{

}
