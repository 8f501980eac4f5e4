/*
 * Serves as the factory for application builders, handing out either an NFC-e or an NF-e
 * connection builder.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao;

import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorAplicativoNFCe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorAplicativoNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.FabricaConstrutoraAplicativo;

public class EmissorDocumentoFiscalManager implements FabricaConstrutoraAplicativo {

    @Override
    public ConstrutorAplicativoNFCe criarConstrutorAplicativoNFCe() {
        // Each call builds a new object; nothing is cached or shared between calls.
        return new NFCeConexaoAplicativoEmissor();
    }

    @Override
    public ConstrutorAplicativoNFe criarConstrutorAplicativoNFe() {
        return new NFeConexaoAplicativoEmissor();
    }
}
