/*
 * Passes CST queries, saves and deletes to a repository looked up from the injector on each call,
 * and exposes a fixed group of codes.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.cst.CSTRepository;
import br.com.velvonor.ecf.dominio.modelo.cst.TipoCSTEnum;

import java.util.Arrays;
import java.util.List;

public class CSTService extends VelvonorService<CST> {
	
	/**
	 * Shared list of two-digit codes returned by getCSTOutrosGroup.
	 */
	private static final List<String> CST_OUTROS_GROUP = Arrays.asList("49", "50", "51", "52", "53", "54", "55", "56", "60", "61", "62", "63", "64", "65", "66", "67", "70", "71", "72", "73", "74", "75", "98", "99" );

	public List<CST> findAll() {
		return getRepository().findAll();
	}

	public void deletar(CST cst) {
		getRepository().delete(cst);
	}

	public void saveOrUpdate(CST cst) {
		getRepository().saveOrUpdate(cst);
	}

	public CST findById(Long id) {
		return getRepository().find(id);
	}

	/**
	 * Overload that also narrows by TipoCSTEnum; the one-argument version below passes only the
	 * tax name.
	 */
	public List<CST> findByImposto(String tipoImposto, TipoCSTEnum cstCsosn) {
		return getRepository().findAllByImpost(tipoImposto, cstCsosn);
	}
	
	public List<CST> findByImposto(String tipoImposto) {
		return getRepository().findAllByImpost(tipoImposto);
	}

	public CST findByCodigo(String codigo, String imposto) {
		return getRepository().findByCodigo(codigo, imposto);
	}
	
	/**
	 * Returns the same fixed-size list each time; Arrays.asList rejects add and remove but allows
	 * set, which would change it for every caller.
	 */
	public static List<String> getCSTOutrosGroup(){
		return CST_OUTROS_GROUP;
	}

	@Override
	protected CSTRepository getRepository() {
		return getInjector().getInstance(CSTRepository.class);
	}

	/**
	 * No edited CST is held, so it never reports unsaved changes.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

}
