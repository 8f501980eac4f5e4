/*
 * A factory contract that returns a separate builder for NFe and for NFCe applications.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.conexao;

public interface FabricaConstrutoraAplicativo {

    public ConstrutorAplicativoNFe criarConstrutorAplicativoNFe();

    public ConstrutorAplicativoNFCe criarConstrutorAplicativoNFCe();
}
