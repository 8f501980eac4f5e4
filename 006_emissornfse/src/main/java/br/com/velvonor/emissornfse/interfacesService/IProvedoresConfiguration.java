/*
 * Provider enums implement this contract so callers can read SOAP service and port names, the SOAP
 * action and an environment-specific endpoint URL in the same way.
 */
package br.com.velvonor.emissornfse.interfacesService;

import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.MunicipiosProvedoresNFSeEnum;

import javax.xml.namespace.QName;

public interface IProvedoresConfiguration {
	
	
	public QName getServiceQualifieldName();
	public QName getPortQualifieldName();
	public String getUrlBindQualifieldName(AmbienteNFSeEnum ambiente, MunicipiosProvedoresNFSeEnum municipio);
	public String getSoapAction();

}
