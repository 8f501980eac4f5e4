/*
 * Chooses the state-specific NFC-e web service class for the configured UF and instantiates it by
 * reflection. getAbstractNFCeWebService reads the UF from the configuration and swaps it for the
 * key "SVRS" when the UF is listed in ESTADOS_SVRS. It then passes that key to instanciarClasse,
 * which looks the class up in the static maps table and calls its constructor taking the
 * configuration and the service type. Both tables are filled once during class initialisation and
 * are only read afterwards, and the factory itself cannot be instantiated.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor;

import br.com.velvonor.emissordoc.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices.AbstractNFCeWebService;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices.NfceWebServicesAmazonas;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices.NfceWebServicesCeara;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices.NfceWebServicesGoias;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices.NfceWebServicesMatoGrosso;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices.NfceWebServicesMatoGrossoSul;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices.NfceWebServicesMinasGerais;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices.NfceWebServicesParana;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices.NfceWebServicesRioGrandeNorte;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices.NfceWebServicesRioGrandeSul;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices.NfceWebServicesSaoPaulo;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices.NfceWebServicesVirtualRioGrandeSul;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Fábrica de cada estado para localizar suas classes respectivas dos seus web
 * services.
 * 
 */
public class NFCeWebServicesFactory {

    private static Logger log = Logger.getLogger(NFCeWebServicesFactory.class);

    /**
     * UF's com SVRS Virtual do RS.
     */
    private static final List<String> ESTADOS_SVRS = Arrays.asList(
	    /** Acre */
	    "AC", 
	    /** Alagoas */
	    "AL",
	    /** Amapa */
	    "AP", 
	    /** Bahia */
	    "BA", 
	    /** Distrito Federal */
	    "DF", 
	    /** Espirito Santo */
	    "ES", 
	    /** Maranhao */
	    "MA", 
	    /** Para */
	    "PA", 
	    /** Paraiba */
	    "PB", 
	    /** Pernambuco */
	    "PE",
	    /** Piauí */
	    "PI", 
	    /** Rio de Janeiro */
	    "RJ", 
	    /** Rio Grande do Norte */
	    "RN", 
	    /** Rondônia */
	    "RO", 
	    /** Roraima */
	    "RR", 
	    /** Sergipe */
	    "SE", 
	    /** Tocantins */
	    "TO",
	    /** Santa Catarina */
	    "SC"
	);

    /**
     * Mapas que contem como chave a UF e a classe abstrata como valor.
     */
    private static Map<String, Class<?>> maps = new HashMap<>();
    
    // Inicializando o Map estático.
    static {

		// Keys are compared exactly by HashMap, so the UF from the configuration must use the same
		// upper-case two-letter form; "pr" would not find the Paraná entry.
		maps.put("PR", NfceWebServicesParana.class);
		maps.put("SP", NfceWebServicesSaoPaulo.class);
		maps.put("MT", NfceWebServicesMatoGrosso.class);
		maps.put("MS", NfceWebServicesMatoGrossoSul.class);
		maps.put("CE", NfceWebServicesCeara.class);
		maps.put("MG", NfceWebServicesMinasGerais.class);
		maps.put("GO", NfceWebServicesGoias.class);
		maps.put("AM", NfceWebServicesAmazonas.class);
		maps.put("RS", NfceWebServicesRioGrandeSul.class);
		maps.put("RN", NfceWebServicesRioGrandeNorte.class);

		/* Sefaz virtual. */
		maps.put("SVRS", NfceWebServicesVirtualRioGrandeSul.class);
		
    }

    /**
     * Sem criar instâncias dessa classe.
     */
    private NFCeWebServicesFactory() {
    	// Throwing here, rather than leaving the constructor empty, also stops an instance being
    	// created through reflection.
    	throw new IllegalStateException("Factory class");
    }

    public static AbstractNFCeWebService getAbstractNFCeWebService(WebServiceManager.EmissorDocumentoConfiguracoes configuracoes, NFCeWebServiceManager.NFCeServicos tipoServico)
	    throws URLWebServiceException {

		String uf = configuracoes.getUf();

		// Worked cases: a UF of "BA" is in ESTADOS_SVRS, so the key becomes "SVRS" and
		// NfceWebServicesVirtualRioGrandeSul is built. A UF of "SP" is not in the list, so it
		// stays "SP" and maps to NfceWebServicesSaoPaulo.
		if ((configuracoes.getUf() != null) && (ESTADOS_SVRS.contains(configuracoes.getUf()))) {
		    uf = "SVRS";
		}

		log.debug("Utilizando webservice da UF " + uf);

		// The key passed on must be a key of maps: either "SVRS" or one of the UFs registered in
		// the static block.
		return instanciarClasse(uf, configuracoes, tipoServico);
		
    }

    /**
     * Instancia por reflexão a classe de webservice mapeada para a UF.
     * 
     * @param uf
     *            String do estado.
     * @param configuracoes
     *            Configurações do emissor de documentos.
     * @param tipoServico
     *            Tipo de serviço.
     * @throws URLWebServiceException
     */
    private static AbstractNFCeWebService instanciarClasse(String uf, WebServiceManager.EmissorDocumentoConfiguracoes configuracoes, NFCeWebServiceManager.NFCeServicos tipoServico) throws URLWebServiceException {

    	Class<?> clazz = maps.get(uf);
		AbstractNFCeWebService webservice = null;

		try {
	
			// Every mapped class must declare a public constructor taking exactly
			// (EmissorDocumentoConfiguracoes, NFCeServicos); otherwise getConstructor throws
			// NoSuchMethodException. An exception thrown inside that constructor arrives wrapped
			// in InvocationTargetException. Both are rethrown below as URLWebServiceException.
			webservice = (AbstractNFCeWebService) clazz.getConstructor(WebServiceManager.EmissorDocumentoConfiguracoes.class, NFCeWebServiceManager.NFCeServicos.class).newInstance(configuracoes, tipoServico);
			log.debug("Classe: " + webservice.getClass());
	
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException
			| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			
			log.error("A fábrica não pode criar a classe concreta: " + e.getMessage(), e);
			throw new URLWebServiceException(e);
			
		}
	
		// Reached only when construction succeeded, since every caught exception is rethrown, so
		// webservice is not null here.
		log.debug("Factory creating concrete class: " + webservice.getClass().getSimpleName());
	
		return webservice;
    }

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throw UnsupportedOperationException.
     * set, however, writes through to the shared list and would change the SVRS routing for every
     * later call.
     */
    public static List<String> getEstadosSvrs() {
	return ESTADOS_SVRS;
    }

}
