package br.com.velvonor.emissornfse.shared.buildFactory;

import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.NullConfigTecnoSpeedException;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * A interface que deve ser implementada pela classe Builder Responsável apenas pela construção da conexão
 * de acesso ao Web Service
 */
public interface BuilderInterface extends InvokerInterface, ConfigBuilderInterface {
	
	/**
	 * Build concreto utilizado para a definição do construtor (Builder) utilizado para os arquivos NFe, bem como o provedor
	 * da NFSe
	 * 
	 * @param provedorEnum - O provedor da NFSe
	 */
	InvokerInterface build(ProvedorNFSeEnum provedorEnum) throws IOException, GeneralSecurityException, NullConfigTecnoSpeedException;
	
	
}
