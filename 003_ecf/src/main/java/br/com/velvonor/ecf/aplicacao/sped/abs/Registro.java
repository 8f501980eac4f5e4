/*
 * Base record whose code comes from its class name. Its validation errors are collected by
 * Bloco.addRegistro.
 */
package br.com.velvonor.ecf.aplicacao.sped.abs;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class Registro extends EntidadeSPED {

	public Registro() {
		super();

	}

	public String getRegistro() {
		// Characters 8 to 11 of the class name, e.g. "Registro9900" gives "9900".
		return StringUtils.substring(getClass().getSimpleName(), 8, 12);
	}

	public List<String> validate() {
		return Lists.newArrayList();
	}

	public abstract String getLinha();
}
