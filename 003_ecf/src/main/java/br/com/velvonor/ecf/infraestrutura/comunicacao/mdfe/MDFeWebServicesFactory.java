/*
 * Chooses a state-specific MDF-e web service implementation and creates it by reflection. A static
 * map links UF keys to classes. getAbstractMDFeWebService uses the fixed key "RS" and delegates to
 * instanciarClasse, which calls the (MDFeConfig, MDFeWebService) constructor and wraps reflection
 * failures in URLWebServiceException.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe;

import br.com.velvonor.ecf.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServicesFactory;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.webservices.AbstractMDFeWebService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.webservices.MdfeWebServicesRioGrandeSul;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class MDFeWebServicesFactory {

	/**
	 * Log output from this class is written under the CTeWebServicesFactory category.
	 */
	private static Logger log = Logger.getLogger(CTeWebServicesFactory.class);

	/**
	 * Filled only in the static block. Keys are state abbreviations such as "RS", not the numeric
	 * id that MDFeConfig.getUF holds.
	 */
	private static Map<String, Class<?>> maps = new HashMap<>();

	static {
		maps.put("RS", MdfeWebServicesRioGrandeSul.class);
	}

	private MDFeWebServicesFactory() {
		// Throwing here stops instantiation through reflection as well as through normal code.
		throw new IllegalStateException("Factory class");
	}

	public static AbstractMDFeWebService getAbstractMDFeWebService(MDFeWebServiceManager.MDFeConfig configuracoes,
			MDFeWebServiceManager.MDFeWebService tipoServico) throws URLWebServiceException {
		// The settings' UF is not consulted, so every call resolves to the RS implementation.
		String uf = "RS"; // TODO: consultar UF que está utilizando
		log.debug("Utilizando webservice da UF " + uf);
		return instanciarClasse(uf, configuracoes, tipoServico);
	}

	private static AbstractMDFeWebService instanciarClasse(String uf, MDFeWebServiceManager.MDFeConfig configuracoes,
			MDFeWebServiceManager.MDFeWebService tipoServico) throws URLWebServiceException {

		// A key missing from the map gives a null class, and the next call then throws
		// NullPointerException, which the multi-catch does not cover.
		Class<?> clazz = maps.get(uf);
		AbstractMDFeWebService webservice = null;
		try {
			// Each mapped class needs a public constructor with exactly these two parameter types;
			// otherwise NoSuchMethodException ends up wrapped in URLWebServiceException.
			webservice = (AbstractMDFeWebService) clazz.getConstructor(MDFeWebServiceManager.MDFeConfig.class,
					MDFeWebServiceManager.MDFeWebService.class).newInstance(configuracoes, tipoServico);
			log.debug("Classe: " + webservice.getClass());
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException
				| NoSuchMethodException | SecurityException e) {
			log.error("A fábrica não pode criar a classe concreta: " + e.getMessage(), e);
			throw new URLWebServiceException(e);
		}

		log.debug("Factory creating concrete class: " + webservice.getClass().getSimpleName());

		return webservice;
	}
}
