/*
 * Chooses how a multi-term search text is matched against an element's fields: getSpecialChar
 * finds which of "|" or "+" occurs first, getLogic maps it to OR, AND or NONE, splitString splits
 * on that same character, and compare checks each term through ReflectionHelper.compare.
 */
package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.model;

import br.com.velvonor.ecf.aplicacao.helpers.ReflectionHelper;

public enum PropertyBooleanLogic {
	
	// Ex: galão + lata +rebite
	AND {
		@Override
		public boolean compare(String[] valores, Object element, String[] campos) {
			// Stops at the first term that fails, so an empty term array yields true.
			for (String valor : valores) {
				if(!ReflectionHelper.compare(element, valor, campos, false, true))
					return false;
			}
			
			return true;
		}
	},
	
	// Ex: galão | lata | rebite
	OR {
		@Override
		public boolean compare(String[] valores, Object element, String[] campos) {
			for (String valor : valores) {
				if(ReflectionHelper.compare(element, valor, campos, false, true))
					return true;
			}
			
			return false;
		}
	},
	NONE {
		@Override
		public boolean compare(String[] valores, Object element, String[] campos) {
			// Reads only the first term, so the array must be non-empty.
			return ReflectionHelper.compare(element, valores[0], campos, false, true);
		}
	};
	
	public abstract boolean compare(String[] valores, Object element, String[] campos);
	
	public static PropertyBooleanLogic getLogic(String text){
		String specialChar = getSpecialChar(text);
		return (specialChar.isEmpty())
				? NONE
				: (specialChar.equals("|") ? OR : AND);
	}
	
	public static String[] splitString(String searchString) {
		String specialChar = getSpecialChar(searchString);
		if(specialChar.isEmpty()) 
			return new String[]{searchString};
		else
			return (specialChar.equals("|")) ? searchString.split("\\|") : searchString.split("\\+");					
	}
	
	public static String getSpecialChar(String text){
		// When both characters appear, the earlier one wins: in "galão|lata+rebite" the "|" sits
		// at index 5 and the "+" at index 10, which gives OR with the terms "galão" and
		// "lata+rebite".
		if(!text.contains("|") && !text.contains("+"))
			return "";
		else if(text.indexOf("|") == -1)
			return "+";
		else if(text.indexOf("+") == -1)
			return "|";
		else 
			return (text.indexOf("|") < text.indexOf("+")) ? "|" : "+";
	}
	
}
