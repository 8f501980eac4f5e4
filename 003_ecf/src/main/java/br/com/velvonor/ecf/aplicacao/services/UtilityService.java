/*
 * Reads database-level facts (server date, current database name, open sessions) from
 * UtilityRepository, taken from the injector on each call. It holds no record, and only getSessoes
 * needs an instance.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.compartilhado.UtilityRepository;

import java.util.Date;
import java.util.List;

public class UtilityService {

	protected static UtilityRepository getRepository() {
		return InjectorHelper.getInjector().getInstance(UtilityRepository.class);
	}
	
	public static Date getDatabaseDate() {
		return getRepository().getDatabaseDate();
	}

	public static String getCurrentDatabase() {
		return getRepository().getCurrentDatabase();
	}

	public List<Object> getSessoes() {
		return getRepository().getSessoes();
	}

}
