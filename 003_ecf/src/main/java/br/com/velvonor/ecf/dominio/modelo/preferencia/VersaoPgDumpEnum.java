/*
 * Lists the selectable PostgreSQL versions and bitness. Each entry has a display label and a
 * relative directory path that ends in a slash, so a file name can be appended directly.
 */
package br.com.velvonor.ecf.dominio.modelo.preferencia;

public enum VersaoPgDumpEnum {
	
	PG95_32("Postgresql-9.5 32bits", "postgres/9.5-32/"),
	PG95_64("Postgresql-9.5 64bits", "postgres/9.5-64/"),
	PG96_32("Postgresql-9.6 32bits", "postgres/9.6-32/"),
	PG96_64("Postgresql-9.6 64bits", "postgres/9.6-64/"),
	PG107_32("Postgresql-10.7 32bits", "postgres/10.7-32/"),
	PG107_64("Postgresql-10.7 64bits", "postgres/10.7-64/"),
	PG117_64("Postgresql-11.7 64bits", "postgres/11.7-64/"),
	PG1212_64("Postgresql-12.12 64bits", "postgres/12.12-64/"),
	PG138_64("Postgresql-13.8 64bits", "postgres/13.8-64/"),
	PG145_64("Postgresql-14.5 64bits", "postgres/14.5-64/"),
	/**
	 * This lone semicolon after the trailing comma ends the constant list, so new entries can go
	 * above it without editing the previous line.
	 */
	;

	private String descricao;
	private String caminho;

	private VersaoPgDumpEnum(String descricao, String caminho) {
		this.descricao = descricao;
		this.caminho = caminho;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getCaminho() {
		return caminho;
	}
}
