/*
 * Holds one field of view, either as a custom angular width or as equipment: a telescope with an
 * eyepiece or a camera, or a binocular on its own. The setters keep the combination consistent by
 * clearing whatever can't go with the new choice, and turning on custom mode clears all equipment.
 * The string methods and getTelescopeField read this state to build labels and angular sizes,
 * working out magnification and field from focal lengths. It is Parcelable so it can pass between
 * activities, and writeToParcel and the private Parcel constructor share a fixed field order.
 */
package com.lorratia.skysafari;

import android.os.Parcel;
import android.os.Parcelable;

//===============================================================================
public class FOVInfo implements Parcelable
	{
	/**
	 * Angular width shown with a degree sign; used only while useCustomFOV is set, but kept when
	 * equipment is chosen.
	 */
	private float customFOV;
	private EquipmentTelescope scope;
	private EquipmentBinocular bino;
	private EquipmentCamera camera;
	private EquipmentEyepiece eyepiece;
	private boolean useCustomFOV;
	private boolean fovOn;

	//----------------------------------------------------------------------------------
	public FOVInfo()
		{
		}

	//----------------------------------------------------------------------------------
	@Override
	public int describeContents()
		{
		return 0;
		}

	//----------------------------------------------------------------------------------
	public void equipmentDeleted(Equipment equipment, Settings settings)
		{
		// If the given equipment is associated with this FOV, then the FOV
		// falls back to the custom field of view.

		boolean deleted = (   equipment == scope
						   || equipment == eyepiece
						   || equipment == camera
						   || equipment == bino);

		// Equipment is compared by reference, so only the exact object held here triggers the
		// fallback, after which settings.applyFOV gets the updated object.
		if (deleted)
			{
			setScope(null);
			setCamera(null);
			setBino(null);
			setEyepiece(null);

			setUseCustomFOV (true);
			settings.applyFOV(this);
			}
		}

	//----------------------------------------------------------------------------------
	public String equipmentStr()
		{
		// Prefers "scope, eyepiece" or "scope, camera"; without a scope it names the single item
		// held, checking bino first, or returns an empty string.
		return (   scope != null ? (   eyepiece != null ? String.format("%s, %s", scope.name, eyepiece.name)
															 : camera != null ? String.format("%s, %s", scope.name, camera.name)
															 : scope.name)
				 : bino != null ? bino.name
				 : camera != null ? camera.name
				 : eyepiece != null ? eyepiece.name
				 					: "");
		}

	//----------------------------------------------------------------------------------
	public String fovLabel()
		{
		// Custom mode shows the width to one decimal, e.g. 1.26 as "1.3º"; with a scope only the
		// eyepiece or camera name is shown.
		return (   useCustomFOV ? String.format("%.1f\u00ba", customFOV)
				 : scope != null ? (   eyepiece != null ? eyepiece.name
												 : camera != null ? camera.name
												 : "")
				 : bino != null ? bino.name
								: "");
		}

	//----------------------------------------------------------------------------------
	private FOVInfo(Parcel in)
		{
		// Reads the fields in exactly the order writeToParcel writes them; a change to one side
		// must be made to the other.
		fovOn = in.readByte() > 0;
		bino = in.readParcelable(EquipmentBinocular.class.getClassLoader());
		camera = in.readParcelable(EquipmentCamera.class.getClassLoader());
		eyepiece = in.readParcelable(EquipmentEyepiece.class.getClassLoader());
		scope = in.readParcelable(EquipmentTelescope.class.getClassLoader());
		useCustomFOV = in.readByte() > 0;
		customFOV = in.readFloat();
		}

	//----------------------------------------------------------------------------------
	public EquipmentBinocular getBino()
		{
		return bino;
		}

	//----------------------------------------------------------------------------------
	public EquipmentCamera getCamera()
		{
		return camera;
		}

	//----------------------------------------------------------------------------------
	public float getCustomFOV()
		{
		return customFOV;
		}

	//----------------------------------------------------------------------------------
	public String getDescriptionStr()
		{
		// The prompts tell the user which piece is still missing, e.g. a scope with neither an
		// eyepiece nor a camera.
		return (useCustomFOV ? "Custom Field of View"
							 : scope != null ? (   eyepiece != null ? String.format("%s, %s", scope.name, eyepiece.name)
																	: camera != null ? String.format("%s, %s", scope.name, camera.name)
																	: "Choose Eyepiece or Camera")
											 : bino != null ? bino.name
															: "Choose Equipment");
		}

	//----------------------------------------------------------------------------------
	public String getDetailStr()
		{
		float mag;
		float fov;

		if (useCustomFOV)
			return String.format ("FOV = %.1f\u00ba", customFOV);
		else if (scope != null)
			{
			if (eyepiece != null)
				{
				// Magnification is telescope focal length divided by eyepiece focal length, and
				// true field is apparent field divided by magnification: 1000 and 25 give 40x, so
				// a 50º eyepiece gives 1.25º.
				mag = scope.focalLength / eyepiece.focalLength;
				fov = eyepiece.apparentFOV / mag;
				return String.format ("FOV = %.2f\u00ba, Mag = %.1fx", fov, mag);
				}
			else if (camera != null)
				{
				float cameraFovX, cameraFovY;
				// The sensor's angular size is 2·atan(size / (2·focal length)) in degrees; a
				// 36-wide sensor at 1000 gives about 2.06º, so sensor sizes must use the focal
				// length's unit.
				cameraFovX = (float) AstroLib.RAD_TO_DEG(2.0*Math.atan(camera.sensorWidth /(2.0f*scope.focalLength)));
				cameraFovY = (float) AstroLib.RAD_TO_DEG(2.0*Math.atan(camera.sensorHeight/(2.0f*scope.focalLength)));
				return String.format("FOV = %.2f\u00ba x %.2f\u00ba", cameraFovX, cameraFovY);
				}
			}
		else if (bino != null)
			{
			mag = bino.magnification;
			fov = bino.fieldOfView;
			return String.format ("FOV = %.1f\u00ba,  Mag = %.1fx", fov, mag);
			}

		// Reached with a scope that has no eyepiece or camera, or with nothing chosen.
		return "";
		}

	//----------------------------------------------------------------------------------
	public EquipmentEyepiece getEyepiece()
		{
		return eyepiece;
		}

	//----------------------------------------------------------------------------------
	public TelescopeField getTelescopeField()
		{
		// Everything starts at zero, so each case that sets only the width leaves height and
		// offsets at zero; only the camera case sets them.
		TelescopeField tf = new TelescopeField();
		tf.width = 0.0f;
		tf.height = 0.0f;
		tf.offsetX = 0.0f;
		tf.offsetY = 0.0f;
		tf.name = null;

		if (useCustomFOV)
			tf.width = customFOV;
		else if (scope != null)
			{
			if (eyepiece != null)
				{
				float mag = scope.focalLength / eyepiece.focalLength;
				tf.width = eyepiece.apparentFOV / mag;
				}
			else if (camera != null)
				{
				float cameraFovX, cameraFovY;
				float offsetX, offsetY;
				cameraFovX = (float) AstroLib.RAD_TO_DEG(2.0*Math.atan(camera.sensorWidth /(2.0f*scope.focalLength)));
				cameraFovY = (float) AstroLib.RAD_TO_DEG(2.0*Math.atan(camera.sensorHeight/(2.0f*scope.focalLength)));
				// Sensor offsets are turned into angles the same way as the sensor size.
				offsetX    = (float) AstroLib.RAD_TO_DEG(2.0*Math.atan(camera.sensorOffsetX/(2.0f*scope.focalLength)));
				offsetY    = (float) AstroLib.RAD_TO_DEG(2.0*Math.atan(camera.sensorOffsetY/(2.0f*scope.focalLength)));

				tf.width = cameraFovX;
				tf.height = cameraFovY;
				tf.offsetX = offsetX;
				tf.offsetY = offsetY;
				}
			}
		else if (bino != null)
			tf.width = bino.fieldOfView;

		return tf;
		}

	//----------------------------------------------------------------------------------
	public EquipmentTelescope getScope()
		{
		return scope;
		}

	//----------------------------------------------------------------------------------
	public boolean isFovOn()
		{
		return fovOn;
		}

	//----------------------------------------------------------------------------------
	public boolean isUseCustomFOV()
		{
		return useCustomFOV;
		}

	//----------------------------------------------------------------------------------
	public void setBino (EquipmentBinocular newBino)
		{
		bino = newBino;
		// A binocular stands alone, so it clears every other choice; passing null only empties
		// this slot.
		if (bino != null)
			{
			setScope(null);
			setCamera(null);
			setEyepiece(null);
			setUseCustomFOV(false);
			}
		}

	//----------------------------------------------------------------------------------
	public void setCamera (EquipmentCamera newCamera)
		{
		// A camera replaces any eyepiece or binocular but keeps the telescope.
		camera = newCamera;
		if (camera != null)
			{
			setEyepiece(null);
			setBino(null);
			setUseCustomFOV(false);
			}
		}

	//----------------------------------------------------------------------------------
	public void setCustomFOV (float customFOV)
		{
		this.customFOV = customFOV;
		}

	//----------------------------------------------------------------------------------
	public void setEyepiece (EquipmentEyepiece newEyepiece)
		{
		// An eyepiece replaces any camera or binocular but keeps the telescope.
		eyepiece = newEyepiece;
		if (eyepiece != null)
			{
			setCamera(null);
			setBino(null);
			setUseCustomFOV(false);
			}
		}

	//----------------------------------------------------------------------------------
	public void setFovOn (boolean fovOn)
		{
		this.fovOn = fovOn;
		}

	//----------------------------------------------------------------------------------
	public void setScope (EquipmentTelescope newScope)
		{
		scope = newScope;
		// A new telescope keeps any eyepiece or camera already chosen; the setters call each other
		// only with null, which stops the chain after one step.
		if (scope != null)
			{
			setBino(null);
			setUseCustomFOV(false);
			}
		}

	//----------------------------------------------------------------------------------
	public void setUseCustomFOV (boolean newUseCustomFOV)
		{
		useCustomFOV = newUseCustomFOV;
		// Equipment is cleared only when custom mode is turned on; turning it off leaves no
		// equipment until some is set.
		if (useCustomFOV)
			{
			setScope(null);
			setEyepiece(null);
			setCamera(null);
			setBino(null);
			}
		}

	//----------------------------------------------------------------------------------
	@Override
	public void writeToParcel(Parcel dest, int flags)
		{
		// Booleans are written as single bytes, and each equipment slot may be null, which
		// readParcelable gives back as null.
		dest.writeByte((byte) (fovOn ? 1 : 0));
		dest.writeParcelable(bino, flags);
		dest.writeParcelable(camera, flags);
		dest.writeParcelable(eyepiece, flags);
		dest.writeParcelable(scope, flags);
		dest.writeByte((byte) (useCustomFOV ? 1 : 0));
		dest.writeFloat(customFOV);
		}

	public static final Parcelable.Creator<FOVInfo> CREATOR = new Parcelable.Creator<FOVInfo>()
		{
		public FOVInfo createFromParcel(Parcel in) { return new FOVInfo(in); }
		public FOVInfo[] newArray(int size) { return new FOVInfo[size]; }
		};
	};

//===============================================================================
