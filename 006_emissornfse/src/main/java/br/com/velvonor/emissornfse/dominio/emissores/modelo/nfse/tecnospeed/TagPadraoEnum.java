/*
 * Constants for fixed keywords and a single '=' character; except SEPARADOR_IGUAL, each tag equals
 * its constant name, so name() and getTag agree.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed;

public enum TagPadraoEnum implements ITagTecnoSpeed {
	
	SEPARADOR_IGUAL("="), INCLUIR("INCLUIR"), SALVAR("SALVAR"), INCLUIRRPS("INCLUIRRPS"), SALVARRPS("SALVARRPS"),
	INCLUIRSERVICO("INCLUIRSERVICO"), SALVARSERVICO("SALVARSERVICO");
	
	private String tag;

	private TagPadraoEnum(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
	
}
