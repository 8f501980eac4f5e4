package br.com.velvonor.emissornfse.shared.buildFactory;

import br.com.velvonor.emissornfse.dominio.services.exceptions.AssinaturaXmlEmissorNfseException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.ConstrutorNfseException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.EmissorNfseException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.NoCertificateException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.NullPrivateKeyEntryException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.TecnoSpeedException;
import br.com.velvonor.emissornfse.shared.ILote;
import br.com.velvonor.emissornfse.shared.IRps;
import br.com.velvonor.emissornfse.shared.model.CancelarNfseEnvioModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaLoteRpsModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseRpsEnvioModel;
import br.com.velvonor.emissornfse.shared.retorno.TecnoSpeedResposta;
import br.com.velvonor.emissornfse.shared.retorno.defaults.ICancelarNfseResposta;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultaNfseResposta;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultarLoteRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultarNfsePorRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultarSituacaoLoteRps;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IEnviarLoteRpsResposta;

import java.io.IOException;

/**
 * Interface responsável por executar todos os métodos da "interface" do portal que é replicado nos arquivos WSDL
 */
public interface InvokerInterface {
	
	/**
	 * Método de envio sincrono que provoca uma chamada de conexão com o Web Service para envio de Lote de NFSe's ou uma nota,
	 * retornando na mesma chamada o status de "processado", "com erro" ou "não processado".
	 * 
	 * @param lote - Lote de NFSe com um LoteRPSEnviadoModel -> Cabeçalho (Versão, CNPJ, Inscrição Municipal), com um Lista de Lote
	 * de RPSEnviadoModel (Inf. do prestador e tomador com seu respectivo cálculo).
	 * 
	 * @return Retorna um objeto persistido (NFSe) com os status atuais das notas.
	 */
	public IEnviarLoteRpsResposta enviarLoteRpsEnvio(ILote lote) throws IOException, NoCertificateException,
			AssinaturaXmlEmissorNfseException, NullPrivateKeyEntryException, CertificadoInvalidoException, TecnoSpeedException, 
			EmissorNfseException, ConstrutorNfseException;
	
	/**
	 * Método responsável pela consulta de Situação do Lote RPS - Ele consulta e atualiza o status do lote, retornando a
	 * quantidade de notas enviadas, o valor de servico e etc e apenas o status.
	 * 
	 * @param consulta - Retorna um objeto ConsultaLoteRpsModel com Protocolo, número do lote e dados do Prestador
	 * @return Retorna um objeto persistido (NFSe) com o status do Lote de RPS.
	 */
	public IConsultarSituacaoLoteRps consultarSituacaoLoteRpsEnvio(ConsultaLoteRpsModel consulta) throws IOException, NoCertificateException,
			AssinaturaXmlEmissorNfseException, NullPrivateKeyEntryException, CertificadoInvalidoException, TecnoSpeedException, 
			EmissorNfseException;
	
	/**
	 * Método responsável pela consulta de NFSe por RPS - Consulta e atualiza o status da Nota de RPS passado por parâmetro.
	 * 
	 * @param consulta - Retorna um objeto ConsultaNfseRpsEnvioModel com o RPS, bem como os dados do Prestador
	 * @return Retorna um objeto persistido (NFSe) com o status da NFSe de acordo com o RPS passado como parâmetro.
	 */
	public IConsultarNfsePorRpsResposta getConsultarNfsePorRpsEnvio(ConsultaNfseRpsEnvioModel consulta) throws IOException, NoCertificateException,
			AssinaturaXmlEmissorNfseException, NullPrivateKeyEntryException, CertificadoInvalidoException, TecnoSpeedException, 
			EmissorNfseException;

	/**
	 * Método responsável pela consulta de NFSe´s enviadas em um determinado lote - Consulta e atualiza as notas de um determinado Lote passado
	 * como parâmetro com o número de protocolo do mesmo.
	 * 
	 * @param consulta - Retorna um objeto ConsultaLoteRpsModel com Protocolo, número do lote e dados do Prestador
	 * @return Retorna um objeto persistido (NFSe) com o status das Notas de RPS de um determinado Lote de NFSe
	 */
	public IConsultarLoteRpsResposta getConsultarLoteRpsEnvio(ConsultaLoteRpsModel consulta) throws IOException, NoCertificateException,
			AssinaturaXmlEmissorNfseException, NullPrivateKeyEntryException, CertificadoInvalidoException, TecnoSpeedException, 
			EmissorNfseException;
	
	/**
	 * Método responsável pela consulta de uma NFSe´s enviada em um determinado lote ou NF avulsa - Consulta e atualiza a nota
	 * na base de dados, inserindo o seu número de nota para utilização futura.
	 * 
	 * @param consulta - Retorna um objeto ConsultaNfseModel com os dados do Prestador e o Identificador da NFSe, OPCIONAIS
	 * @return Retorna um objeto persistido (NFSe) com o status atual da NFSe
	 */
	public IConsultaNfseResposta getConsultarNfse(ConsultaNfseModel consulta) throws IOException, NoCertificateException,
			AssinaturaXmlEmissorNfseException, NullPrivateKeyEntryException, CertificadoInvalidoException, TecnoSpeedException, 
			EmissorNfseException;
	
	/**
	 * Método responsável por cancelar a NFSe emitida.
	 * 
	 * @param cancelamento - Retorna um objeto CancelarNfseEnvioModel com os dados do prestador, os dados específicos para o
	 * cancelamento da nota, os valores de deducao, número do lote (deve ser similar ao utilizado atualmente) e o 
	 * identificador da nota que será emitido.
	 * 
	 * @return Retorna um objeto persistido (NFSe) com o status atual da nota como "Cancelada"
	 */
	public ICancelarNfseResposta getCancelarNFSeEnvio(CancelarNfseEnvioModel cancelamento) throws IOException, NoCertificateException,
			AssinaturaXmlEmissorNfseException, NullPrivateKeyEntryException, CertificadoInvalidoException, TecnoSpeedException, 
			EmissorNfseException;
	
	/**
	 * Método responsável por retornar o URL de visualização da NFSe para um determinado tomador
	 * 
	 * @param rps - Retorna um objeto NFSeRps com os dados para realização da busca da nota
	 * 
	 * @return Retorna uma String contendo a URL para um determinado RPS ou NFSe do Web Service
	 */
	public String getConsultarUrlVisualizacaoNfse(IRps rps) throws IOException, EmissorNfseException, AssinaturaXmlEmissorNfseException, TecnoSpeedException;

	/**
	 * Método de descartar o Rps no Cliente TecnoSpeed
	 */
	TecnoSpeedResposta descartarRpsTecnoSpeed(IRps rps) throws IOException, TecnoSpeedException;
	
}
