/*
 * Voids CT-e numbers with SEFAZ through a background InutilizarCteJob, in two ways: a single Cte
 * held in the cte field, or an Inutilizacao record that may or may not point to a Cte. Each path
 * builds a TInutCTe with ConstrutorCte and schedules the job, which signs with the shared
 * AssinadorCte. A completion listener then moves to the SWT display thread to read the job's
 * TRetInutCTe. There it records the return code on the Cte and saves it, shows a message and
 * refreshes the view named by viewID. The single-Cte path needs the cte field set, by constructor
 * or setCte, before it is called.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.cte;

import br.com.velvonor.ecf.aplicacao.cte.AssinadorCte;
import br.com.velvonor.ecf.aplicacao.cte.ConstrutorCte;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.CteService;
import br.com.velvonor.ecf.aplicacao.services.InutilizacaoService;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.AmbienteConhecimentoTransporteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.FormaEmissaoCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TInutCTe;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.Inutilizacao;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TRetInutCTe;
import br.com.velvonor.ecf.telas.dialogs.CancelamentoInputDialog;
import br.com.velvonor.ecf.telas.jobs.cte.InutilizarCteJob;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class InutilizacaoConhecimentoTransporte {

    private Logger log = Logger.getLogger(getClass());

    /**
     * The document voided by inutilizarConhecimentoTransporte and dated by
     * isPrazoVencidoInutilizacao; it stays null after the no-argument constructor until setCte is
     * called.
     */
    private Cte cte;
    /**
     * Supplies the list of voidable CT-es, saves a Cte through setCte plus salvar, and refreshes a
     * view by its ID.
     */
    private ConhecimentoTransporteViewModel viewModel;
    private ConstrutorCte construtor;
    private AssinadorCte assinador;

    public InutilizacaoConhecimentoTransporte() {
        this.viewModel = new ConhecimentoTransporteViewModel();
        this.construtor = new ConstrutorCte();
        this.assinador = new AssinadorCte();
    }

    public InutilizacaoConhecimentoTransporte(Cte cte) {
        this.cte = cte;
        this.viewModel = new ConhecimentoTransporteViewModel();
        this.construtor = new ConstrutorCte();
        this.assinador = new AssinadorCte();
    }

    /**
     * Runs the interactive flow for the cte field: eligibility and certificate checks, a yes/no
     * confirmation, a late-deadline warning, the justification dialog, and then the asynchronous
     * job whose listener handles the reply.
     */
    public void inutilizarConhecimentoTransporte(final String viewID) {
        try {
            // Eligibility is decided by contains, so it rests on how Cte compares for equality
            // against the view model's list.
            if (!viewModel.getCtesInutilizaveis().contains(cte)) {
                NotifierHelper.notifyWarn("Atenção!", "Não é possivel inutilizar esse conhecimento!\nVerifique se o conhecimento de transporte já foi transmitido.");
                return;
            }
            CertificadoHelper.validarCertificado();
        } catch (ExpiredCertificateException ex) {
            MessageHelper.openErrorStatus("Certificado digital está vencido", ex.getMessage());
            ex.printStackTrace();
        } catch (NoCertificateException ex) {
            MessageHelper.openErrorStatus("Não encontrado o certificado digital", ex.getMessage());
            ex.printStackTrace();
        }

        // The value is formatted with the JVM default locale's currency format, and the
        // destinatario must be non-null to build this text.
        String quest = new StringBuilder("Deseja inutilizar o CT-e ").append(cte.getNumero())
                .append(" com destinatário ").append(cte.getDestinatario().getNomeFantasia())
                .append(" no valor de ").append(NumberFormat.getCurrencyInstance().format(cte.getValorPrestacaoServico())).append("?").toString();
        // Only a return value of YES_ID from the yes/no dialog continues; any other value, including
        // closing the dialog, ends the flow before anything is sent.
        if (!(MessageHelper.openQuestionYesNo(quest) == IDialogConstants.YES_ID))
            return;

        // Verifica se o inutilização está fora do prazo
        if (isPrazoVencidoInutilizacao())
            MessageHelper.openWarning("A inutilização de número tem a finalidade de permitir que o emissor comunique à SEFAZ, até o décimo dia do mês subsequente, os números que não serão utilizados em razão de ter ocorrido uma quebra de sequência da numeração. Inutilizações fora deste prazo estarão sujeitas à penalidades impostas pelo fisco.");

        CancelamentoInputDialog cid = new CancelamentoInputDialog(false);
        // Only a return of OK from the justification dialog builds and sends the request; any other
        // result ends silently.
        if (cid.open() == Window.OK) {

            // The justification is stored on the Cte before the request is built from that same
            // Cte.
            cte.setMotivoInutilizacao(cid.getJustificativa());
            TInutCTe inutCTe = construtor.getInutCTe(cte);

            // Environment and emission settings come from the Cte itself through
            // getConfiguracoesCTe.
            final InutilizarCteJob job = new InutilizarCteJob("Inutilizando CT-e...", assinador, ConhecimentoTransporteViewModel.getConfiguracoesCTe(cte), inutCTe);
            job.addJobChangeListener(new JobChangeAdapter() {
                public void done(IJobChangeEvent event) {
                    // done runs on the job's thread; a non-OK result ends here, so nothing is
                    // saved, shown or refreshed by this listener.
                    if (!event.getResult().isOK()) {
                        return;
                    }
                    // UI dialogs and the view refresh must run on the SWT display thread, so the
                    // reply handling is queued there with asyncExec.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            // When the code counts as voided, this call already saves the Cte, so
                            // the first branch below only logs and notifies.
                            processaRetornoInutilizacao(job.getRetorno(), cte);
                            TRetInutCTe ret = job.getRetorno();

                            if (CodigoRetornoHelper.isInutilizado(job.getRetorno().getInfInut().getCStat())) {
                                log.debug(new StringBuilder("Retorno da inutilização [").append(cte.getChaveAcesso()).append("]:").append(ret).toString());
                                NotifierHelper.notifySuccess("Inutilizado com sucesso", "O conhecimento de transporte foi inutilizado com sucesso!");
                            } else if (job.getRetorno().getInfInut().getCStat().equals("682") || job.getRetorno().getInfInut().getCStat().equals("256")){
                                // The message shown treats codes 682 and 256 as already voided, so
                                // the Cte keeps that code and text and is saved, which
                                // processaRetornoInutilizacao did not do for them.
                                MessageHelper.openWarningMultiStatus("Inutilização de CT-e", "CT-e já inutilizado.", new StringBuilder("Resposta da Inutilização: ")
                                        .append(ret.getInfInut().getCStat()).append("/").append(ret.getInfInut().getXMotivo()).toString());

                                cte.setCodigoRetorno(ret.getInfInut().getCStat());
                                cte.setMensagemRetorno(ret.getInfInut().getXMotivo());
                                viewModel.setCte(cte);
                                viewModel.salvar();
                            } else {
                                MessageHelper.openErrorMultiStatus("Erro ao inutilizar o CT-e", new StringBuilder("Código da Resposta: ")
                                        .append(ret.getInfInut().getCStat()).toString(), new StringBuilder("Mensagem da Reposta: ").append(ret.getInfInut().getXMotivo()).toString());
                            }
                            // Runs after every branch, including the error dialog.
                            viewModel.atualizarView(viewID);
                        }
                    });
                }
            });
            // Marks the job as user-initiated so the Eclipse jobs UI can show its progress to the
            // user.
            job.setUser(true);
            job.schedule();
        }
    }

    /**
     * Returns true when now is past the 10th of the month after the CT-e's date. Example:
     * authorized 15 March at 14:00 gives a limit of 10 April at 14:00, so any later moment returns
     * true. It returns false when cte is null.
     */
    private boolean isPrazoVencidoInutilizacao() {
        if (cte != null) {
            Date data;
            // Prefers the authorization date and falls back to the emission date.
            if (cte.getDataAutorizacao() != null) {
                data = cte.getDataAutorizacao();
            } else {
                data = cte.getDataEmissao();
            }

            Calendar dataLimite = Calendar.getInstance();
            dataLimite.setTime(data);
            // With the default lenient Calendar, December (month 11) plus one rolls over to
            // January of the next year.
            dataLimite.set(Calendar.MONTH, (dataLimite.get(Calendar.MONTH) + 1));
            dataLimite.set(Calendar.DAY_OF_MONTH, 10);

            // Only a moment strictly after the limit counts; the limit keeps the time of day of
            // the source date.
            if (new Date().compareTo(dataLimite.getTime()) > 0)
                return true;
        }
        return false;
    }

    /**
     * Voids the numbers in an Inutilizacao without any dialogs; the record is saved only when the
     * reply code is 102 or 563.
     */
    public void inutilizarNumeracao(final Inutilizacao inutilizacao, final String viewID) {
        TInutCTe inutCTe = construtor.getInutCTe(inutilizacao);

        // The request's Id is copied onto the record so that it is stored with it.
        inutilizacao.setIdChave(inutCTe.getInfInut().getId());
        // The configuration object comes from the CTeWebServiceManager instance, and its
        // environment and emission form are set on it here before the job uses it.
        CTeWebServiceManager.CTeConfig configuracoesCte = CTeWebServiceManager.getInstance().getConfiguracoes();
        configuracoesCte.setAmbiente(AmbienteConhecimentoTransporteEnum.findAmbienteByCodigo(inutilizacao.getAmbiente()));
        configuracoesCte.setFormaEmissao(getFormaEmissao(inutilizacao));

        final InutilizarCteJob job = new InutilizarCteJob("Inutilizando CT-e", this.assinador, configuracoesCte, inutCTe);
        job.addJobChangeListener(new JobChangeAdapter() {
            public void done(IJobChangeEvent event) {
                // Unlike the single-CT-e listener, this one proceeds only when the result equals
                // Status.OK_STATUS.
                if (!event.getResult().equals(Status.OK_STATUS)) {
                    return;
                }

                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        // This local variable hides the cte field; it is null when the record
                        // covers a bare number range.
                        Cte cte = inutilizacao.getConhecimentoTransporte();
                        CteService cteService = new CteService();
                        TRetInutCTe retorno = job.getRetorno();
                        if (cte != null) {
                            processaRetornoInutilizacao(retorno, cte);
                            // The CT-e keeps the XML content produced by the job, whatever the
                            // reply code.
                            cte.setConteudoXml(job.getConteudoXml());
                            cteService.setCte(cte);
                            cteService.salvar();
                        }

                        if (retorno.getInfInut().getCStat().equals("102")) {
                            log.debug(new StringBuilder("Retorno da inutilização:").append(retorno).toString());
                            // The message says "CT-e" when the record points to a CT-e and "Faixa"
                            // otherwise.
                            MessageHelper.openInfoMultiStatus("Inutilização de CT-e", new StringBuilder(inutilizacao.getConhecimentoTransporte() != null ? "CT-e" : "Faixa").append(" inutilizada com sucesso.").toString(), new StringBuilder("Resposta da Inutilização: ").append(retorno.getInfInut().getCStat()).append("/").append(retorno.getInfInut().getXMotivo()).toString());
                            salvarInutilizacao(inutilizacao, job, retorno);
                        } else if (retorno.getInfInut().getCStat().equals("563")) {
                            // quando o status for 563 é pq já foi homologado
                            MessageHelper.openInfoMultiStatus("Inutilização de CT-e", new StringBuilder(inutilizacao.getConhecimentoTransporte() != null ? "CT-e" : "Faixa").append(" inutilizada com sucesso.").toString(), "Resposta da Inutilização: 102/Inutilizacao de número homologado");
                            salvarInutilizacao(inutilizacao, job, retorno);
                        } else {
                            // On any other code the Inutilizacao record is not saved, though a
                            // linked CT-e was already saved above.
                            MessageHelper.openErrorMultiStatus("Erro ao inutilizar a CT-e", new StringBuilder("Código da Resposta: ").append(retorno.getInfInut().getCStat()).toString(), new StringBuilder("Mensagem da Reposta: ").append(retorno.getInfInut().getXMotivo()).toString());
                        }
                        viewModel.atualizarView(viewID);
                    }
                });
            }
        });
        job.setUser(true);
        job.schedule();
    }

    /**
     * Stores the code and message on the Cte and saves it only when CodigoRetornoHelper counts the
     * code as voided; otherwise it just logs the code and its xMotivo.
     */
    private void processaRetornoInutilizacao(final TRetInutCTe retorno, final Cte cte) {
        TRetInutCTe.InfInut dadosInutilizacao = retorno.getInfInut();
        if (CodigoRetornoHelper.isInutilizado(dadosInutilizacao.getCStat())) {
            cte.setCodigoRetorno(dadosInutilizacao.getCStat());
            cte.setMensagemRetorno(dadosInutilizacao.getXMotivo());
            viewModel.setCte(cte);
            viewModel.salvar();
        } else {
            log.error("Houve um erro ao inutilizar o conhecimento");
            log.info(new StringBuilder(String.valueOf(retorno.getInfInut().getCStat())).append(" - ").append(retorno.getInfInut().getXMotivo()).toString());
        }
    }

    /**
     * Copies the job's XML, the reply code and the protocol number onto the record, then persists
     * it through a new InutilizacaoService.
     */
    private static void salvarInutilizacao(final Inutilizacao inutilizacao, InutilizarCteJob job, TRetInutCTe ret) {
        inutilizacao.setConteudoXml(job.getConteudoXml());
        inutilizacao.setCodigoRetorno(ret.getInfInut().getCStat());
        inutilizacao.setProtocoloInutilizacao(ret.getInfInut().getNProt());

        InutilizacaoService service = new InutilizacaoService();
        service.setInutilizacao(inutilizacao);
        service.salvar();
    }

    public Cte getCte() {
        return cte;
    }

    /**
     * Must be called before inutilizarConhecimentoTransporte when the object was built with no
     * arguments.
     */
    public void setCte(Cte cte) {
        this.cte = cte;
    }

    /**
     * Uses the linked CT-e's emission form when both it and its code are present; otherwise falls
     * back to the logged-in company's preference.
     */
    private FormaEmissaoCteEnum getFormaEmissao(final Inutilizacao inutilizacao) {
        if (inutilizacao.getConhecimentoTransporte() != null && inutilizacao.getConhecimentoTransporte().getFormaEmissao() != null) {
            return FormaEmissaoCteEnum.findFormaEmissaoByCodigo(inutilizacao.getConhecimentoTransporte().getFormaEmissao());
        }
        return PreferenciaHelper.getPreferenciaEmpresaLogada().getFormaCte();
    }
}
