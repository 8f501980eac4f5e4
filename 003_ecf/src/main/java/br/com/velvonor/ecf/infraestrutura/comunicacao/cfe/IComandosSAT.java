package br.com.velvonor.ecf.infraestrutura.comunicacao.cfe;

import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;

/**
 * Commands sent to the SAT device. Each operation throws CupomFiscalSATException when the device
 * or provider reports failure. In the base class, replies are read back into a RetornoSAT through
 * processarRetorno.
 */
public interface IComandosSAT {

    /**
     * Atualiza a Interface de Rede do CFe-SAT
     *
     * @param novaConfiguracao Nova Configuração
     * @return Mensagem de sucesso
     * @throws CupomFiscalSATException
     */
    public String configurarInterfaceDeRede(String novaConfiguracao) throws CupomFiscalSATException;

    /**
     * Verifica se o CFe SAT está ativado
     *
     * @return true se está ativado, caso contrário false
     * @throws CupomFiscalSATException
     */
    public boolean isAtivo() throws CupomFiscalSATException;

    /**
     * Ativa o CFe SAT
     *
     * @return Código de Ativação
     * @throws CupomFiscalSATException
     */
    public String ativar() throws CupomFiscalSATException;

    /**
     * Inicializa o CFe SAT
     *
     * @throws CupomFiscalSATException
     */
    public void inicializar() throws CupomFiscalSATException;

    /**
     * Desinicializa o CFe SAT
     *
     * @return Mensagem de sucesso
     * @throws CupomFiscalSATException
     */
    public String desinicializar() throws CupomFiscalSATException;

    /**
     * Associa a assinatura do Programador de SAT ao CFe-SAT
     *
     * @param cnpj CNPJ do Programador
     * @param assinatura Assinatura do Programador
     * @return Mensagem de sucesso
     * @throws CupomFiscalSATException
     */
    public String associarAssinatura(String cnpj, String assinatura) throws CupomFiscalSATException;

    /**
     * Atualiza o aplicativo do SAT
     *
     * @return Mensagem de sucesso
     * @throws CupomFiscalSATException
     */
    public String atualizarSoftware() throws CupomFiscalSATException;

    /**
     * Bloqueia o CF-e SAT
     *
     * @return Mensagem de sucesso
     * @throws CupomFiscalSATException
     */
    public String bloquear() throws CupomFiscalSATException;

    /**
     * Desbloqueia o CF-e SAT
     *
     * @return Mensagem de sucesso
     * @throws CupomFiscalSATException
     */
    public String debloquear() throws CupomFiscalSATException;

    /**
     * Administração do CF-e SAT
     *
     * @param codigoAtivacao Código de ativação
     * @param opcao Tipo de opção
     * @param novoCodigoAtivacao Novo código de ativação
     * @return Mensagem de sucesso
     * @throws CupomFiscalSATException
     */
    public String trocarCodigoAtivacao(String codigoAtivacao, String opcao, String novoCodigoAtivacao)
            throws CupomFiscalSATException;

    /**
     * Recupera o retorno da última operação efetuada pelo SAT
     *
     * @param numeroSessao Número da sessão
     * @return Mensagem recuperada pelo SAT
     * @throws CupomFiscalSATException
     */
    public String consultarNumeroSessao(String numeroSessao) throws CupomFiscalSATException;

    /**
     * Consulta o CF-e SAT
     *
     * @throws CupomFiscalSATException
     */
    public void consultar() throws CupomFiscalSATException;

    /**
     * Consulta o CF-e SAT com retorno do status operacional
     *
     * @throws CupomFiscalSATException
     */
    public void consultarStatusOperacional() throws CupomFiscalSATException;

    /**
     *
     * Envia certificado
     *
     * @return Mensagem de sucesso
     * @throws CupomFiscalSATException
     */
    public String comunicarCertificadoIcpBrasil() throws CupomFiscalSATException;

    /**
     * Extrai Logs
     *
     * @param numeroSessao Número da sessão
     * @return Conteúdo do log extraído
     * @throws CupomFiscalSATException
     */
    public String extrairLogs(String numeroSessao) throws CupomFiscalSATException;

    /**
     * Cria um cupom fiscal (no equipamento SAT)
     *
     * @param xmlUTF8 XML da venda já montado
     * @throws CupomFiscalSATException
     */
    public String criarCupomFiscal(String xmlUTF8) throws CupomFiscalSATException;

    /**
     * Cria um cupom fiscal e efetua a transmissão para o servidore SEFAZ
     *
     * @param xmlUTF8 XML da venda já montado
     * @throws CupomFiscalSATException
     */
    public void criarEnviarCupomFiscal(String xmlUTF8) throws CupomFiscalSATException;

    /**
     * Transmite um cupom fiscal para o servidore SEFAZ
     *
     * @param xmlUTF8 XML da venda já montado
     * @throws CupomFiscalSATException
     */
    public void enviarCupomFiscal(String xmlUTF8) throws CupomFiscalSATException;

    /**
     * Cancela o cupom fiscal do equipamento SAT
     *
     * @param chaveCupomFiscal Chave de acesso do cupom fiscal
     * @param xmlCanelamentoUTF8 XML do cancelamento
     * @throws CupomFiscalSATException
     */
    public void cancelarCupomFiscal(String chaveCupomFiscal, String xmlCanelamentoUTF8) throws CupomFiscalSATException;

    /**
     * Deve ser utilizado para teste de fim-a-fim do CF-e SAT
     *
     * @param xmlUTF8 XML da venda já montado
     * @return Mensagem de sucesso
     * @throws CupomFiscalSATException
     */
    public String testeFimAFim(String xmlUTF8) throws CupomFiscalSATException;

    /**
     * Define se o serviço está conectado ou não
     *
     * @return true se está conectado, caso contrário false
     * @throws CupomFiscalSATException
     */
    public boolean conectar() throws CupomFiscalSATException;

}
