package br.com.velvonor.emissornfse.shared;

/**
 * Interface para o item de serviço da nota fiscal de serviço
 */
public interface IServico extends IServicoNfse {

	/**
	 * Adds a description to the NFSe service codes inherited from IServicoNfse.
	 */
	String getDescricao();
}
