/*
 * Names the path fragments used to locate XML schemas. Each constant pairs an initialPath, a
 * top-level folder such as mdfe/ or cte/ (empty for the schema root), with an originPath that
 * holds either a version folder or a schema file name without extension.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe;

public enum ValidadorXMLEnum {
	
	//Schema
	PATH_SCHEMA_VALIDATOR("", "schema/"),
	
	PATH_MDFE_VERSION_PL_MDFe_300a("mdfe/", "PL_MDFe_300a/"),
	PATH_MDFE_VERSION_PL_MDFe_300b("mdfe/", "PL_MDFe_300b/"),
	PATH_MDFE_VERSION_PL_MDFe_300_NT012021("mdfe/", "PL_MDFe_300a_NT012021/"),
	
	SCHEMA_FILE_ENVIMDFE("mdfe/", "enviMDFe_v3.00"),
	SCHEMA_FILE_EVENTOENCERRAMENTOMDFE("mdfe/", "eventoEncerramentoMDFe_v3.00"),
	SCHEMA_FILE_EVENTOCANCELAMENTOMDFE("mdfe/", "eventoCancelamentoMDFe_v3.00"),
	SCHEMA_FILE_CONULTASITUACAOMDFE("mdfe/", "consSitMDFe_v3.00"),
	
	PATH_CTE_VERSION_PL_CTe_400a("cte/", "PL_CTe_400a/"),
	
	SCHEMA_FILE_ENVICTE("cte/", "cte_v4.00");
	
	private String originPath;
	private String initialPath;
	
	/**
	 * The arguments come in the order initialPath then originPath, which is the reverse of the
	 * field declarations.
	 */
	private ValidadorXMLEnum(String initialPath, String originPath) {
		this.initialPath = initialPath;
		this.originPath = originPath;
	}
	
	public String getOriginPath() {
		return originPath;
	}
	
	public String getInitialPath() {
		return initialPath;
	}
}
