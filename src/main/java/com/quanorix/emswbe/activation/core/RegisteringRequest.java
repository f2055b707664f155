/*
 * Builds the XML body of a registration request from an ActivationRequest. The constructor maps a
 * request type to a UID type, plus an auxiliary XML block for two of the types, and writes both
 * into the given request. toXml then emits one NODE element for each non-null parameter.
 */
package com.quanorix.emswbe.activation.core;

import com.quanorix.emswbe.library.Pair;

public class RegisteringRequest {

	private static final String PATTERN = "<NODE NAME=\"[NAME_VAL]\" VALUE=\"[VAL_VAL]\" TYPE=\"[TYPE_VAL]\" />";
	private static final String AUX_PATTERN = "<NODE NAME=\"[NAME_VAL]\" TYPE=\"[TYPE_VAL]\" >[VAL_VAL]</NODE>";
	private static final String AUX_VALUE = "<![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<AUX>\n<ACTIVATION_SOURCE TYPE=\"ANDROIDMARKET\" ACTION=\"RESYNC\"></ACTIVATION_SOURCE>\n</AUX>]]>\n";
	private static final String AUX_VALUE_EMSV2 = "<![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<AUX>\n<ACTIVATION_SOURCE TYPE=\"ANDROID\" ACTION=\"RESYNC\"></ACTIVATION_SOURCE>\n</AUX>]]>\n";

	private ActivationRequest info;

	public RegisteringRequest(int type, ActivationRequest info) {
		this.info = info;
		// Types 4 to 7 all use UID type 10; only 5 and 7 add an auxiliary block, and the two
		// blocks differ only in the ACTIVATION_SOURCE TYPE.
		switch (type) {
		case 0:
			info.setUidType(4);
			break;
		case 1:
			info.setUidType(2);
			break;
		case 2:
			info.setUidType(8);
			break;
		case 3:
			info.setUidType(2);
			break;
		case 4:
			info.setUidType(10);
			break;
		case 5:
			info.setUidType(10);
			info.setAuxilliaryParams(AUX_VALUE);
			break;
		case 6:
			info.setUidType(10);
			break;
		case 7:
			info.setUidType(10);
			info.setAuxilliaryParams(AUX_VALUE_EMSV2);
			break;
		// Any other type leaves the UID type as the request already had it.
		default: 		}
	}

	public String  toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
		.append("<REGISTERING>\n")
		.append("<SECTION ID=\"1000103\">\n")
		.append("<REGISTERINGREQUEST>\n")
		;

		Pair[] params = info.getParameters();

		for (int i=0;i<params.length;i++)
		{
			// the auxiliary node (index 9) is only sent with UID type 10
			if (params[i] != null && (i != 9 || info.getUidType() == 10)) {
				String param = (i == 9 ? AUX_PATTERN : PATTERN);
				// Each parameter pairs a node name with a (value, ValueType) pair, so ("N", ("v",
				// STRING)) becomes <NODE NAME="N" VALUE="v" TYPE="STRING" />; at index 9 the value
				// becomes the element's content instead.
				sb.append(param
						.replace("[NAME_VAL]", (CharSequence)params[i].first)
						.replace("[VAL_VAL]", (CharSequence)((Pair)params[i].second).first)
						.replace("[TYPE_VAL]", ((ValueType)((Pair)params[i].second).second).name())
						);
				sb.append('\n');	
			}
		}
		sb.append("</REGISTERINGREQUEST>\n")
		.append("</SECTION>\n")
		.append("</REGISTERING>")
		;
		return sb.toString();
	}

}
