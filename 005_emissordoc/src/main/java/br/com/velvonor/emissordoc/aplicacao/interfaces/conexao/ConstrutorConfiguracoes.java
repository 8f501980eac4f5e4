/*
 * Declares one setter that passes every emission setting in a single call; both builder
 * interfaces, for NFe and NFCe, extend it, so each builder receives its environment, certificate,
 * tax regime, emission type, CSC data and state this way.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.conexao;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.RegimeTributarioEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoEmissaoEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ICertificadoDigitalDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IEstadoDocumentoFiscal;

public interface ConstrutorConfiguracoes {


    /**
     * The contingency flag is a boxed Boolean, so the signature accepts null as well as true or
     * false.
     */
    public void setConfiguracoes(AmbienteEnum ambienteEnum,
                                 ICertificadoDigitalDocumentoFiscal certificadoDigital,
                                 RegimeTributarioEnum regimeTributarioEnum, TipoEmissaoEnum tipoEmissaoEnum,String csc,IEstadoDocumentoFiscal estadoDocumentoFiscal,Boolean contingencia,String idCSC);
}
