/*
 * Declares the SAT library's native functions for JNA, which maps each method by name to a
 * function in the library named by SatFiscalHelper.getDllSatAtivo(). Arguments go in as Java
 * Strings, passed as C strings, plus an int where one is declared. Each function returns a Pointer
 * to the reply string, which callers read with getString.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.dll;

import br.com.velvonor.ecf.aplicacao.helpers.SatFiscalHelper;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public interface EquipamentoSATLibrary extends Library {
    /**
     * Loads a separate proxy when the interface is initialized, which happens on the first read of
     * this field. This proxy is independent of the one EquipamentoSAT obtains in carregarDll.
     */
    EquipamentoSATLibrary INSTANCE = Native.loadLibrary(SatFiscalHelper.getDllSatAtivo(), EquipamentoSATLibrary.class);

    Pointer AtivarSAT(String numeroSessao, String tipoCertificado, String codigoAtivacao, String cnpj, int codigoUF);

    Pointer ComunicarCertificadoICPBRASIL(String numeroSessao, String codigoAtivacao, String certificado);

    Pointer EnviarDadosVenda(String numeroSessao, String codigoAtivacao, String dadosVenda);

    Pointer CancelarUltimaVenda(String numeroSessao, String codigoAtivacao, String chave, String dadosCancelamento);

    Pointer ConsultarSAT(String numeroSessao);

    Pointer TesteFimAFim(String numeroSessao, String codigoAtivacao, String dadosVenda);

    Pointer ConsultarStatusOperacional(String numeroSessao, String codigoAtivacao);

    Pointer ConsultarNumeroSessao(String numeroSessao, String codigoAtivacao, String cNumeroDeSessao);

    Pointer ConfigurarInterfaceDeRede(String numeroSessao, String codigoAtivacao, String dadosConfiguracao);

    Pointer AssociarAssinatura(String numeroSessao, String codigoAtivacao, String cnpj, String assinatura);

    Pointer AtualizarSoftwareSAT(String numeroSessao, String codigoAtivacao);

    Pointer ExtrairLogs(String numeroSessao, String codigoAtivacao);

    Pointer BloquearSAT(String numeroSessao, String codigoAtivacao);

    Pointer DesbloquearSAT(String numeroSessao, String codigoAtivacao);

    /**
     * JNA matches arguments by position, so this parameter order, with the int between the option
     * and the codes, must follow the native function's own order.
     */
    Pointer TrocarCodigoDeAtivacao(String numeroSessao, String opcao, int param, String codigoAtual, String novoCodigo);
}
