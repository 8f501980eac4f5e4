/*
 * Lists the document kinds SituacaoRepository can filter situations by, each with a Portuguese
 * display label returned by getDescricao.
 */
package br.com.velvonor.ecf.dominio.modelo.situacao;

public enum TipoArquivoEnum {
	
	TODOS("Todos"),
    ORDEMSERVICO("Ordem de Serviço"),
    PEDIDO("Pedido");
	
	private String descricao;

    private TipoArquivoEnum(String descricao) {
		this.descricao = descricao;
	}
    
    public String getDescricao(){
    	return descricao;
    }
	
}
