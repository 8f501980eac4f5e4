package br.com.velvonor.emissornfse.shared;

/**
 * Interface para a nota de serviço
 */
public interface IServicoNfse {

	/**
	 * Several code schemes are exposed so that each provider can read the one it needs.
	 */
	String getCodigoServicoNfse();
	String getCodigoSubServicoNfse();
	String getCodigoAtividade();
	String getCodigoServicoSaoPaulo();

}
