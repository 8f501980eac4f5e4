package br.com.velvonor.remessaRetorno.bancos.CNAB400.nordeste;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.HeaderCNAB400;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.Empresa;

import java.util.Date;

/**
 * Header record of the NORDESTE CNAB400 remittance file; each override fills a fixed block of
 * positions that the superclass assembles in order.
 */
public class HeaderNordesteCNAB400 extends HeaderCNAB400 {

    /**
     * Contrutor padrao
     * @param banco Banco
     * @param empresa Empresa
     * @param arquivo Arquivo
     * @param numeroRemessaRetorno Numero da remessa/retorno
     */
    public HeaderNordesteCNAB400(BancosEnum banco, Empresa empresa, Arquivo arquivo, String numeroRemessaRetorno) {
        super(banco, empresa, arquivo, numeroRemessaRetorno);
    }

    @Override
    protected String getDadosEmpresa() {
        StringBuilder sb = new StringBuilder();

        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 4)); //Numero da agencia-conta posicao 027-030 (004)
        sb.append("00"); //Numero do convenio com o banco posicao 031-032 (002)
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 7)); //Numero do Conta posicao 033-039 (007)
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getDvConta(), 1)); //Digito verificador da conta posicao 040-040 (001)
        sb.append(FormatterHelper.espacoDireita("", 6));  //Posicao 041-046 brancos
        sb.append(FormatterHelper.espacoDireita(empresa.getNomeEmpresa(), 30)); //nome da empresa posicao 047-076 (030)

        return sb.toString();
    }

    @Override
    protected String getDadosBanco() {
        StringBuilder sb = new StringBuilder();

        // Positions 077-079 expect getCodigoBanco to be exactly three characters, since it is
        // appended without padding.
        sb.append(banco.getCodigoBanco());  //posicao 077-079 (003)
        sb.append(FormatterHelper.espacoDireita("B. DO NORDESTE",15));  //posicao 080-094 (015)

        return sb.toString();
    }

    @Override
    protected String getDataGravacaoArquivoAndOutros() {
        StringBuilder sb = new StringBuilder();

        // The recording date is the current system date at the moment the header is built, so two
        // runs give different headers.
        sb.append(FormatterHelper.parseDateToString(new Date(),"ddMMyy")); //Data de gravacao posicao 095-100 (006)
        sb.append(FormatterHelper.espacoDireita("", 3)); //Branco posicao 101-103 (003)

        return sb.toString();
    }

    /**
     * Returns an empty string, so no characters are added for this part.
     */
    @Override
    protected String getNumeroSequencialArquivo() {
        return "";
    }

    @Override
    protected String getExtraInformation() {
        StringBuilder sb = new StringBuilder();

        // 291 spaces fill positions 110-400.
        sb.append(FormatterHelper.espacoDireita("", 291)); //Brancos posicao 110-400 (291)

        return sb.toString();
    }
}
