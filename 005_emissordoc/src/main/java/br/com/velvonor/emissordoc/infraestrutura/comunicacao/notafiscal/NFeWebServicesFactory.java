/*
 * Chooses which NF-e web service endpoint class serves a request and instantiates it by
 * reflection. The choice rests on the settings' UF code, the estado field and the emission type.
 * getAbstractNFeWebService resolves a routing key, which is NACIONAL, a state code, SVRS, SVAN,
 * SVCAN or SVCRS. instanciarClasse then looks that key up in maps and calls the class's (settings,
 * service) constructor.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal;

import br.com.velvonor.emissordoc.aplicacao.enuns.TipoEmissaoEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices.AbstractNFeWebService;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices.NFeWebServicesVirtualContingenciaNacional;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices.NFeWebServicesVirtualContingenciaRioGrandeSul;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices.NfeWebServicesAmazonas;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices.NfeWebServicesBahia;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices.NfeWebServicesGoias;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices.NfeWebServicesMatoGrosso;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices.NfeWebServicesMatoGrossoSul;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices.NfeWebServicesMinasGerais;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices.NfeWebServicesNacional;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices.NfeWebServicesParana;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices.NfeWebServicesPernambuco;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices.NfeWebServicesRioGrandeSul;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices.NfeWebServicesSaoPaulo;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices.NfeWebServicesVirtualNacional;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices.NfeWebServicesVirtualRioGrandeSul;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager.EmissorDocumentoConfiguracoes;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class NFeWebServicesFactory {

    private static Logger log = Logger.getLogger(NFeWebServicesFactory.class);

    /**
     * Under normal emission these states use SVRS and MA uses SVAN; the other ten states are keys
     * in maps with their own class.
     */
    private static final List<String> ESTADOS_SVRS = Arrays.asList("AC", "AL", "AP", "CE", "DF", "ES", "PA", "PB", "PI", "RJ", "RN", "RO", "RR", "SC", "SE",
            "TO");

    private static final List<String> ESTADOS_SVAN = Arrays.asList("MA");

    /**
     * SVCAN and SVCRS share no state and together cover the same 27 codes as the normal routing,
     * so any contingency emission from one of them lands on exactly one of the two.
     */
    private static final List<String> ESTADOS_SVCAN = Arrays.asList("AC", "AL", "AP", "CE", "DF", "ES", "MG", "PA", "PB", "PI", "RJ", "RN", "RO", "RR", "RS",
            "SC", "SE", "SP", "TO");

    private static final List<String> ESTADOS_SVCRS = Arrays.asList("AM", "BA", "GO", "MA", "MS", "MT", "PE", "PR");

    /**
     * Maps routing keys to endpoint classes; each class needs a public constructor taking
     * (EmissorDocumentoConfiguracoes, NFeServicos), or instanciarClasse fails.
     */
    private static Map<String, Class<?>> maps = new HashMap<>();

    static {
        maps.put("PR", NfeWebServicesParana.class);
        maps.put("SP", NfeWebServicesSaoPaulo.class);
        maps.put("MS", NfeWebServicesMatoGrossoSul.class);
        maps.put("MT", NfeWebServicesMatoGrosso.class);
        maps.put("BA", NfeWebServicesBahia.class);
        maps.put("RS", NfeWebServicesRioGrandeSul.class);
        maps.put("MG", NfeWebServicesMinasGerais.class);
        maps.put("PE", NfeWebServicesPernambuco.class);
        maps.put("GO", NfeWebServicesGoias.class);
        maps.put("AM", NfeWebServicesAmazonas.class);
        maps.put("SVRS", NfeWebServicesVirtualRioGrandeSul.class);
        maps.put("SVAN", NfeWebServicesVirtualNacional.class);
        maps.put("SVCAN", NFeWebServicesVirtualContingenciaNacional.class);
        maps.put("SVCRS", NFeWebServicesVirtualContingenciaRioGrandeSul.class);
        maps.put("NACIONAL", NfeWebServicesNacional.class);
    }

    private NFeWebServicesFactory() {
        // Throwing keeps even reflective construction from producing an instance.
        throw new IllegalStateException("Factory class");
    }

    public static AbstractNFeWebService getAbstractNFeWebService(final EmissorDocumentoConfiguracoes configuracoes,
                                                                 final NFeWebServiceManager.NFeServicos tipoServico) throws URLWebServiceException {

        if (configuracoes == null || tipoServico == null) {
            throw new URLWebServiceException("Não foram informados as configurações e/ou tipo de serviço desejado para acessar o webservice.");
        }

        String uf = configuracoes.getUf();

        // UF 91 usa o webservice nacional
        if (configuracoes.getUf().equals("91")) {
            uf = "NACIONAL";
        } else {

            // With estado null, no list is consulted and the raw UF code becomes the key, under
            // contingency as well.
            if (configuracoes.getEstado() != null) {

                // The SVRS and SVAN lists share no state, so at most one of these two remaps
                // applies.
                if (ESTADOS_SVRS.contains(uf)) {
                    uf = "SVRS";
                }
                if (ESTADOS_SVAN.contains(uf)) {
                    uf = "SVAN";
                }

                // Contingency tests the original getUf() code, not the remapped uf, so it
                // overrides the SVRS/SVAN choice: CE becomes SVRS and then SVCAN, and MA becomes
                // SVAN and then SVCRS. A null emission type throws NullPointerException here.
                if (!configuracoes.getTipoEmissao().equals(TipoEmissaoEnum.NORMAL)) {

                    if (ESTADOS_SVCAN.contains(configuracoes.getUf())) {
                        uf = "SVCAN";
                    }
                    if (ESTADOS_SVCRS.contains(configuracoes.getUf())) {
                        uf = "SVCRS";
                    }
                }
            }
        }

        log.debug("Utilizando webservice da UF " + uf);

        return instanciarClasse(uf, configuracoes, tipoServico);
    }

    private static AbstractNFeWebService instanciarClasse(final String uf, final EmissorDocumentoConfiguracoes configuracoes,
                                                          final NFeWebServiceManager.NFeServicos tipoServico) throws URLWebServiceException {

        // A key with no entry, such as a UF code outside the lists and the map, gives null.
        // getConstructor then throws NullPointerException, which the catch below does not cover.
        final Class<?> clazz = maps.get(uf);
        AbstractNFeWebService webservice = null;
        try {

            // Reflective failures, including an exception thrown inside the endpoint constructor,
            // are logged and rethrown wrapped in URLWebServiceException.
            webservice = (AbstractNFeWebService) clazz
                    .getConstructor(new Class[]{EmissorDocumentoConfiguracoes.class, NFeWebServiceManager.NFeServicos.class})
                    .newInstance(configuracoes, tipoServico);
            log.debug("Classe: " + webservice.getClass());
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException
                | SecurityException e) {
            log.error("A fábrica não pode criar a classe concreta: " + e.getMessage(), e);
            throw new URLWebServiceException(e);
        }
        log.debug("Factory creating concrete class: " + webservice.getClass().getSimpleName());
        return webservice;
    }

    /**
     * Returns the shared list itself. Because it comes from Arrays.asList it cannot grow or
     * shrink, but set on it changes the routing for every caller.
     */
    public static List<String> getEstadosSvrs() {
        return ESTADOS_SVRS;
    }

    public static List<String> getEstadosSvan() {
        return ESTADOS_SVAN;
    }
}
