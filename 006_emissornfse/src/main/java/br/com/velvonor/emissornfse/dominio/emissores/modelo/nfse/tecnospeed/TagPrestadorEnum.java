/*
 * Constants for provider fields; every tag text ends in Prestador except SERIE, which yields
 * SeriePrestacao.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed;

public enum TagPrestadorEnum implements ITagTecnoSpeed {

	CPF_CNPJ("CpfCnpjPrestador"), INSCRICAO_MUNICIPAL("InscricaoMunicipalPrestador"),
	INSCRICAO_ESTADUAL("InscricaoEstadualPrestador"), RAZAO_SOCIAL("RazaoSocialPrestador"),
	DDD("DDDPrestador"), TELEFONE("TelefonePrestador"), SERIE("SeriePrestacao"),
	NOME_FANTASIA("NomeFantasiaPrestador"), ENDERECO("EnderecoPrestador"), NUMERO("NumeroPrestador"),
	/**
	 * CODIGO_CIDADE yields CodigoCidadePrestador, identical to
	 * TagInformacoesRpsEnum.CODIGO_CIDADE_PRESTADOR, so equal tag strings can come from either
	 * enum.
	 */
	BAIRRO("BairroPrestador"), CODIGO_CIDADE("CodigoCidadePrestador"), CEP("CepPrestador");
	
	private String tag;
	
	private TagPrestadorEnum(String tag) {
		this.tag = tag;
	}
	
	public String getTag() {
		return tag;
	}
	
}
