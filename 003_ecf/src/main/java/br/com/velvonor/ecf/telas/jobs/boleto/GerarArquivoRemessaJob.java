/*
 * Background job that asks the plugin to write a remittance file for the given slips and then
 * records that batch. Once the file exists, it saves a LoteArquivoRemessa with both sequence
 * numbers, the current time and the destination path. It then links every slip to that lote, marks
 * each one GERADO_REMESSA, and moves the account's current batch number past the one just used.
 * The file is read afterwards through getArquivoGerado.
 */
package br.com.velvonor.ecf.telas.jobs.boleto;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.BoletoGeradoService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.LoteArquivoRemessaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.BoletoGeradoViewModel;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.boleto.LoteArquivoRemessa;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.remessaRetorno.common.enums.CodigoCarteiraEnum;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class GerarArquivoRemessaJob extends Job {

	private Logger log = Logger.getLogger(GerarArquivoRemessaJob.class);

	private File arquivoGerado;

	private Conta contaCorrente;

	private List<BoletoGerado> listaBoletosGerados;

	private Long sequenciaArquivo;

	private Integer sequencialDiario;

	private String destino;

	private CodigoCarteiraEnum codigoCarteira;

	public GerarArquivoRemessaJob(Conta contaCorrente, List<BoletoGerado> listaBoletosGerados, String destino,
			Long sequenciaArquivo, Integer sequencialDiario, CodigoCarteiraEnum codigoCarteira) {
		super("Gerando arquivo remessa...");
		this.contaCorrente = contaCorrente;
		this.listaBoletosGerados = listaBoletosGerados;
		this.sequenciaArquivo = sequenciaArquivo;
		this.sequencialDiario = sequencialDiario;
		this.destino = destino;
		this.codigoCarteira = codigoCarteira;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			log.info("Enviado pedido ao plugin para gerar arquivo de remessa. Aguardando retorno do plugin...");
			// File generation comes first, so an IOException here cancels the job before any lote,
			// slip or account is written.
			arquivoGerado = new BoletoGeradoViewModel().gerarArquivoRemessaApi(contaCorrente,
					EmpresaHelper.getEmpresaLogada(), listaBoletosGerados, sequenciaArquivo, sequencialDiario,
					codigoCarteira);
			log.info("Arquivo gerado e retornado pelo plugin. Criando lote do arquivo de remessa...");

			//cria um novo lote para relacionar os boletos.
			LoteArquivoRemessa lote = new LoteArquivoRemessa();
			lote.setLote(sequenciaArquivo);
			lote.setSequencialDiario(sequencialDiario);
			lote.setDataProcessamento(new Date());
			lote.setContaCorrente(contaCorrente);
			lote.setBoletos(listaBoletosGerados);
			// Joins destino and the generated file name with the platform separator, so destino
			// "remessas" and a file named "x.rem" give "remessas/x.rem" on Unix.
			lote.setDiretorioDestino(destino + File.separatorChar + arquivoGerado.getName());
			new LoteArquivoRemessaService().salvar(lote);
			log.info("Lote de arquivo de remessa salvo com sucesso.");

			//seta o lote aos boletos para poder salvar os relacionamentos
			for (BoletoGerado boletoGeradoTmp : listaBoletosGerados) {
				boletoGeradoTmp.setLoteArquivoRemessa(lote);
				boletoGeradoTmp.setGeradoRemessa(true);
				boletoGeradoTmp.setSituacaoBanco(SituacaoBoletoEnum.GERADO_REMESSA);
				new BoletoGeradoService().salvar(boletoGeradoTmp);
				log.debug(new StringBuilder("Salvo com sucesso o boleto: ").append(boletoGeradoTmp.toString())
						.toString());
			}
			// Advances the account counter past the batch just used: a sequenciaArquivo of 41 sets
			// loteAtual to 42.
			contaCorrente.setLoteAtual(sequenciaArquivo + 1L);
			new ContaService().salvar(contaCorrente);
			log.info(String.format("Lote atualizado para %s da conta [%s]", contaCorrente.getLoteAtual(),
					contaCorrente.getStringBoleto()));
		} catch (IOException e) {
			log.error("Erro ao gerar arquivo de remessa", e);
			// Only IOException is handled here; it is logged and the job ends with CANCEL_STATUS.
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;

	}

	public File getArquivoGerado() {
		return arquivoGerado;
	}

}
