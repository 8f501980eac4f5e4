package br.com.velvonor.emissornfse.shared.buildFactory;

import br.com.velvonor.emissornfse.dominio.emissores.ApiTecnoSpeedConfig;
import br.com.velvonor.emissornfse.shared.ICertificadoDigital;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.MunicipiosProvedoresNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.RegimeEmpresaEnum;

/**
 * Interface que deve ser implementada para armazenar os getters e setters dos objetos utilizados para construção da Nota
 */
public interface ConfigBuilderInterface {
	
	/**
	 * Método responsável pela configuração da interface utilizada para informar as configurações necessárias para emissão da
	 * NFSe como: O ambiente de emissão, os dados do certificado digital, o regime de emissão e o municipio em respeito a 
	 * emissão local
	 * 
	 * @param ambienteNFSeEnum - Ambiente utilizado para emissão da NFSe 
	 * @param certificadoDigital - Certificado digital instalado já nas configurações
	 * @param municipio - Município utilizado para identificar a cidade de realizar a emissão do XML 
	 * @param regimeEmpresa - Regime da empresa que executa a emissão da NFSe
	 */
	public abstract void setConfiguracoes(AmbienteNFSeEnum ambienteNFSeEnum, ICertificadoDigital certificadoDigital,
			MunicipiosProvedoresNFSeEnum municipio, RegimeEmpresaEnum regimeEmpresa, boolean ehTecnoSpeed, 
			String codigoEmpresa, String token, ApiTecnoSpeedConfig config);

}
