/*
 * Constants for service-taker fields; every tag text ends in Tomador except DOC, which yields
 * DocTomadorEstrangeiro.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed;

public enum TagTomadorEnum implements ITagTecnoSpeed {

	/**
	 * Constant names such as CPF_CNPJ, DDD and CEP repeat those in TagPrestadorEnum, so references
	 * need the enum type to pick the right tag.
	 */
	CPF_CNPJ("CpfCnpjTomador"), RAZAO_SOCIAL("RazaoSocialTomador"), INSCRICAO_MUNICIPAL("InscricaoMunicipalTomador"),
	INSCRICAO_ESTADUAL("InscricaoEstadualTomador"), DOC("DocTomadorEstrangeiro"), TIPO_LOGRADOURO("TipoLogradouroTomador"),
	ENDERECO("EnderecoTomador"), NUMERO("NumeroTomador"), COMPLEMENTO("ComplementoTomador"), TIPO_BAIRRO("TipoBairroTomador"),
	BAIRRO("BairroTomador"), CODIGO_CIDADE("CodigoCidadeTomador"), DESCRICAO_CIDADE("DescricaoCidadeTomador"), UF("UfTomador"),
	CEP("CepTomador"), DDD("DDDTomador"), TELEFONE("TelefoneTomador"), TIPO_TELEFONE("TipoTelefoneTomador"),
	EMAIL("EmailTomador"), TIPO_DOCUMENTO("TipoDocumentoTomador"), DESCRICAO_DOCUMENTO("DescricaoDocumentoTomador"),
	CIDADE_ESTRANGEIRA("CidadeEstrangeiraTomador"), PAIS("PaisTomador");
	
	/**
	 * Set only by the constructor and read by getTag; nothing shown changes it after the constant
	 * is created.
	 */
	private String tag;

	private TagTomadorEnum(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
	
}
