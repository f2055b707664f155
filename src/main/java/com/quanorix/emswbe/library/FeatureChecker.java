package com.quanorix.emswbe.library;

/**
 * Feature checker
 */
public class FeatureChecker {

	/**
	 * @param featureID
	 *            Feature to check
	 * @return true if 'featureID' parameter is in valid range Checks the active
	 *         feature
	 */
	public static boolean isFeatureActive(int featureID) {
		boolean isActive = false;
		switch (featureID) {
		case 1:
			isActive = false;
			break;
		case 2:
			isActive = true;
			break;
		case 3:
			isActive = true;
			break;
		case 4:
			isActive = true;
			break;
		default:
			ProtectionFlags.getInstance().sendLog(256,
					1073741824,
					50331904,
					"PackageName.IsFeatureActive() Incorrect iFeatureID=" + featureID);
			break;
		}
		return isActive;
	}
}
