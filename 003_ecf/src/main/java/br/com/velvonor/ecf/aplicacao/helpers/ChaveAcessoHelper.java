/*
 * Extracts fields from an access-key string by fixed character positions and maps its two-digit
 * model code to a document kind. No length or digit check is made, so each getter throws
 * StringIndexOutOfBoundsException when the key is shorter than its end index.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

public class ChaveAcessoHelper {

	
	private ChaveAcessoHelper() {
		throw new IllegalStateException("Utility class");
	}

	public static String getSerie(String chaveAcesso) {
		// Takes the three characters at positions 22 to 24, then removes the leading zeros.
		return FormatterHelper.removeLeadingZeros(chaveAcesso.substring(22, 25));
	}

	public static String getNumero(String chaveAcesso) {
		// Takes the nine characters at positions 25 to 33.
		return FormatterHelper.removeLeadingZeros(chaveAcesso.substring(25, 34));
	}
	
	public static String getModelo(String chaveAcesso) {
		return chaveAcesso.substring(20, 22);
	}

	private static Integer getModeloInt(String chaveAcesso) {
		return Integer.parseInt(chaveAcesso.substring(20, 22));
	}

	public static String getDataEmissao(String chaveAcesso) {
		// Returns the four characters at positions 2 to 5 as text, without parsing them.
		return chaveAcesso.substring(2, 6);
	}

	public static String getCnpj(String chaveAcesso) {
		return chaveAcesso.substring(6, 20);
	}
	
	public static String getEspecie(String chaveAcesso) {
		// Non-digit characters at positions 20 and 21 throw NumberFormatException, and any model
		// outside the four cases gives an empty string.
		Integer modelo = ChaveAcessoHelper.getModeloInt(chaveAcesso);
		String especie = "";
		switch(modelo) {
			case 55:
				especie = "NFE";
				break;
			case 57:
				especie = "CTE";
				break;
			case 65:
				especie = "NFC";
				break;
			case 67:
				especie = "CTeOS";
				break;
		}
		return especie;
	}

}
