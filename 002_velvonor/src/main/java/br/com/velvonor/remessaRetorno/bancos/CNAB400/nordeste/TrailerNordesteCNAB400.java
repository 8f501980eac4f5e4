package br.com.velvonor.remessaRetorno.bancos.CNAB400.nordeste;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.TrailerLoteCNAB400;

/**
 * Trailer record of the NORDESTE CNAB400 file. The second superclass argument is passed as null.
 */
public class TrailerNordesteCNAB400 extends TrailerLoteCNAB400 {

    /**
     * Construtor padrao
     * @param banco Banco
     * @param numeroLoteServico Numero do lote de servico
     * @param quantidadeRegistros Quantidade de Registros
     */
    public TrailerNordesteCNAB400(BancosEnum banco, String numeroLoteServico, String quantidadeRegistros) {
        super(banco, null, numeroLoteServico, quantidadeRegistros);
    }

    @Override
    protected String getDados() {
        StringBuilder sb = new StringBuilder();

        // 393 spaces fill positions 008-400, so the superclass is expected to supply positions
        // 001-007.
        sb.append(FormatterHelper.espacoDireita("", 393)); //Posicao 008-400 preencher com espacos em brancos

        return sb.toString();
    }
}
