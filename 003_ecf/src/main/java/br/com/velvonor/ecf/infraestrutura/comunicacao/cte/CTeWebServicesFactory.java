/*
 * Chooses the CT-e web service implementation and the QR code URLs for the state (UF) of the
 * logged-in company. A UF found in one of two lists is replaced by the shared authorizer code SVRS
 * or SVSP. The resulting code then does one of two things. It either selects a class from a static
 * map, which is instantiated by reflection with the caller's config and service type, or it names
 * a constant of the QR code URL enum. For the URLs, the ambiente code then picks the homologation
 * or production value.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte;

import br.com.velvonor.ecf.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.AmbienteConhecimentoTransporteEnum;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager.CTeConfig;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager.CTeWebService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices.AbstractCTeWebService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices.CTeUrlQrCodeUfEnum;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices.CteWebServiceRioGrandeSul;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices.CteWebServicesMatoGrosso;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices.CteWebServicesMatoGrossoSul;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices.CteWebServicesMinasGerais;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices.CteWebServicesParana;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices.CteWebServicesSaoPaulo;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices.CteWebServicesVirtualRioGrandeSul;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices.CteWebServicesVirtualSaoPaulo;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CTeWebServicesFactory {

  private static Logger log = Logger.getLogger(CTeWebServicesFactory.class);

  /**
   * Read once, when the class is initialised, so the two URL methods keep using this state even if
   * the logged-in company later changes; getAbstractCTeWebService instead looks the state up on
   * every call.
   */
  private static Estado estado = EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado();

  /**
   * Throwing here blocks instantiation even through reflection; every member of the class is
   * static.
   */
  private CTeWebServicesFactory() {
    throw new IllegalStateException("Factory class");
  }

  /**
   * UFs answered by the SVRS authorizer; the two lists share no entry, so checking them in either
   * order gives the same code.
   */
  private static final List<String> ESTADOS_SVRS = Arrays.asList("AC", "AL", "AM", "BA", "CE",
      "DF", "ES", "GO", "MA", "PA", "PB", "PI", "RJ", "RN", "RO", "RS", "SC", "SE", "TO");

  private static final List<String> ESTADOS_SVSP = Arrays.asList("AP", "PE", "RR");

  /**
   * Each class here must have a public constructor taking (CTeConfig, CTeWebService), which
   * instanciarClasse looks up by reflection.
   */
  private static Map<String, Class<?>> maps = new HashMap<>();

  static {
    maps.put("PR", CteWebServicesParana.class);
    maps.put("SP", CteWebServicesSaoPaulo.class);
    maps.put("MS", CteWebServicesMatoGrossoSul.class);
    maps.put("MT", CteWebServicesMatoGrosso.class);
    maps.put("MG", CteWebServicesMinasGerais.class);
    maps.put("RS", CteWebServiceRioGrandeSul.class);
    maps.put("SVRS", CteWebServicesVirtualRioGrandeSul.class);
    maps.put("SVSP", CteWebServicesVirtualSaoPaulo.class);
  }

  /**
   * Cria a Classe concreta do Webservice da UF correspondente
   *
   * @return Classe concreta de acordo com a UF
   * @throws URLWebServiceException
   */
  public static AbstractCTeWebService getAbstractCTeWebService(CTeConfig configuracoes,
      CTeWebService tipoServico) throws URLWebServiceException {

    // Verificar se a UF usa SVRS ou SVSP
    String uf = EmpresaHelper.getEstadoEmpresaLogada().getSigla();
    // For example "BA" becomes "SVRS", "PE" becomes "SVSP", and "SP" passes both checks unchanged.
    if (ESTADOS_SVRS.contains(uf)) {
      uf = "SVRS";
    }
    if (ESTADOS_SVSP.contains(uf)) {
      uf = "SVSP";
    }

    log.debug("Utilizando webservice da UF " + uf);
    return instanciarClasse(uf, configuracoes, tipoServico);
  }

  /**
   * Cria a Classe a partir da UF.
   * 
   * @param uf da empresa
   * @return Instância da classe concreta
   */
  private static AbstractCTeWebService instanciarClasse(String uf, CTeConfig configuracoes,
      CTeWebService tipoServico) throws URLWebServiceException {
    // An unmapped code gives null here, and the NullPointerException raised by calling
    // getConstructor on it is not among the caught types.
    Class<?> clazz = maps.get(uf);
    AbstractCTeWebService webservice = null;
    try {
      // Reflection failures, and any exception thrown inside the constructor itself (arriving as
      // InvocationTargetException), are logged and rethrown as URLWebServiceException.
      webservice = (AbstractCTeWebService) clazz.getConstructor(CTeConfig.class, CTeWebService.class)
          .newInstance(configuracoes, tipoServico);
      log.debug("Classe: " + webservice.getClass());
    } catch (InstantiationException | IllegalAccessException | IllegalArgumentException
        | InvocationTargetException | NoSuchMethodException | SecurityException e) {
      log.error("A fábrica não pode criar a classe concreta: " + e.getMessage(), e);
      throw new URLWebServiceException(e);
    }

    log.debug("Factory creating concrete class: " + webservice.getClass().getSimpleName());
    return webservice;
  }

  public static String getUrlQrCode(final String ambiente) {
    String uf = estado.getSigla();
    if (ESTADOS_SVRS.contains(uf)) {
      uf = "SVRS";
    }
    if (ESTADOS_SVSP.contains(uf)) {
      uf = "SVSP";
    }
    // Enum.valueOf throws IllegalArgumentException when the enum has no constant named by the
    // resolved code.
    CTeUrlQrCodeUfEnum urlQrCode = CTeUrlQrCodeUfEnum.valueOf(uf);

    // Only an ambiente code that resolves to HOMOLOGACAO selects the homologation URL; any other
    // result falls to production.
    if (AmbienteConhecimentoTransporteEnum.HOMOLOGACAO
        .equals(AmbienteConhecimentoTransporteEnum.findAmbienteByCodigo(ambiente))) {
      log.debug("Obtendo a URL do QR Code: " + urlQrCode.getUrlHomologacao());
      return urlQrCode.getUrlHomologacao();
    } else {
      log.debug("Obtendo a URL do QR Code: " + urlQrCode.getUrlProducao());
      return urlQrCode.getUrlProducao();
    }
  }
  
  /**
   * Resolves the UF exactly as getUrlQrCode does, but returns the key URL pair of the same enum
   * constant.
   */
  public static String getUrlChave(final String ambiente) {
    String uf = estado.getSigla();
    if (ESTADOS_SVRS.contains(uf)) {
      uf = "SVRS";
    }
    if (ESTADOS_SVSP.contains(uf)) {
      uf = "SVSP";
    }
    CTeUrlQrCodeUfEnum urlQrCode = CTeUrlQrCodeUfEnum.valueOf(uf);

    if (AmbienteConhecimentoTransporteEnum.HOMOLOGACAO
        .equals(AmbienteConhecimentoTransporteEnum.findAmbienteByCodigo(ambiente))) {
      log.debug("Obtendo a URL da Chave do QR Code: " + urlQrCode.getUrlChaveHomologacao());
      return urlQrCode.getUrlChaveHomologacao();
    } else {
      log.debug("Obtendo a URL da Chave do QR Code: " + urlQrCode.getUrlChave());
      return urlQrCode.getUrlChave();
    }
  }

  /**
   * Returns the shared fixed-size list from Arrays.asList: add or remove throws
   * UnsupportedOperationException, while set would change the routing for every caller.
   */
  public static List<String> getEstadosSvrs() {
    return ESTADOS_SVRS;
  }

  public static List<String> getEstadosSvsp() {
    return ESTADOS_SVSP;
  }

}
