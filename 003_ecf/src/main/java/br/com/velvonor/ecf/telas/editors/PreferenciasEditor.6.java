package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.wb.swt.ResourceManager;

public class PreferenciasEditor extends VelvonorEditor {

  private static final Logger log = Logger.getLogger(PreferenciasEditor.class);

  private PreferenciaService preferenciasService;
  private Preferencia preferencia;

  private Button btnExcluirImagemPdv;
  private Button btnSelecionarImagemPdv;

  private ComboViewer cvAmbiente;
  private ComboViewer cvAmbienteCte;
  private ComboViewer cvAmbienteEmissaoMDFe;
  private ComboViewer cvAmbienteEmissaoNFSe;
  private ComboViewer cvAmbienteNfc;

  private ComboViewer cvForma;
  private ComboViewer cvFormaEmissaoCte;
  private ComboViewer cvFormaNfc;
  private ComboViewer cvProvedorNFSe;
  private ComboViewer cvTipoEmitenteMdfe;
  private ComboViewer cvAmbienteCfeSat;
  private ComboViewer cvFormaEmissaoSat;
  private Label lblLogo;
  private String caminho;

  private Text txtEmailTeste;
  private Text txtEmailTesteSecundario;
  private Text txtImagemPdv;

  private boolean formaScan = false;

  /**
   * Lists only the CFOPs returned for NFC-e and lets the user filter them by code. Returns null
   * when the dialog is cancelled.
   */
  protected CFOP selecionarCfop() {
    CFOPService cfopService = new CFOPService();
    List < CFOP > csts = cfopService.getCfopNfce();
    ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(),
        new LabelProvider() {
          @Override
          public String getText(Object element) {
            return new StringBuilder(String.valueOf(((CFOP) element).getCodigo())).append(" - ")
                .append(((CFOP) element).getDescricao()).toString();
          }
        });
    elsd.setElements(csts.toArray());
    elsd.setTitle("CFOPs");
    elsd.setMessage("Selecione um CFOP ou filtre pelo código");

    // A return value of 0 is Window.OK; any other result counts as a cancel.
    if (elsd.open() == 0) {
      return (CFOP) elsd.getFirstResult();
    }
    return null;
  }

  /**
   * Clears both image byte fields and both names, matching what selecionarImagemPdv fills, then
   * flips the buttons back so only selecting is enabled.
   */
  protected void removerImagemPdv() {
    try {
      preferenciasService.getPreferencia().setImagemEcf(null);
      preferenciasService.getPreferencia().setImagem(null);
      preferenciasService.getPreferencia().setNomeImagemEcf("");
      preferenciasService.getPreferencia().setNomeImagem("");
      txtImagemPdv.setText("");
      lblLogo.setImage(null);
      btnSelecionarImagemPdv
          .setEnabled((preferenciasService.getPreferencia().getImagemEcf() == null));
      btnExcluirImagemPdv
          .setEnabled((preferenciasService.getPreferencia().getImagemEcf() != null));
    } catch (Exception e) {
      log.error(e);
    }
  }

  public void selecionarImagemPdv() {
    try {
      FileDialog file = new FileDialog(ShellHelper.getActiveShell());
      file.setText("Selecione uma imagem");
      file.setFilterExtensions(new String[] {"*.jpeg;*.jpg;*.png", "*.jpg", "*.png"});
      file.setFilterNames(new String[] {"Arquivos de imagem", ".jpg", ".png"});
      caminho = "";
      String arquivo = "";
      caminho = file.open();
      arquivo = file.getFileName();

      // FileDialog.getFileName() yields an empty string when the dialog is cancelled, so this is
      // the cancel path; caminho is then null and must not be touched below.
      if (arquivo.equals(""))
        return;

      txtImagemPdv.setText(arquivo);
      File origem = new File(caminho);
      // The extension test is a substring match on the whole path, so a folder named "png" or a
      // name like "jpgfoo.bmp" passes; the decoder in ImageHelper is what finally rejects a bad
      // file, landing in the catch below.
      if (caminho.contains("jpg") || caminho.contains("jpeg") || caminho.contains("png")) {
        // Both byte fields get the same picture; getLogoPDV reads imagem first and falls back to
        // imagemEcf, so they must be set or cleared together.
        preferenciasService.getPreferencia().setImagemEcf(ImageHelper.imageToByte(origem));
        preferenciasService.getPreferencia().setImagem(ImageHelper.imageToByte(origem));
        preferenciasService.getPreferencia().setNomeImagemEcf(arquivo);
        // Once an image is stored, selecting is disabled and removing enabled; removerImagemPdv
        // reverses this, so exactly one of the two buttons is active.
        btnSelecionarImagemPdv
            .setEnabled((preferenciasService.getPreferencia().getImagemEcf() == null));
        btnExcluirImagemPdv
            .setEnabled((preferenciasService.getPreferencia().getImagemEcf() != null));
        lblLogo.setImage(getLogoPDV(preferenciasService.getPreferencia()));
      } else {
        NotifierHelper.notifyErro("Ocorreu um erro",
            "Imagem informada com formato inválido!\nSelecione uma imagem nos formatos jpg, jpeg ou png.");
        return;
      }
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      NotifierHelper.notifyErro("Ocorreu um erro",
          "Ocorreu um erro ao adicionar sua imagem. Tente novamente.");
      return;
    }
  }

  /**
   * Builds the preview shown in lblLogo. With no stored bytes the bundled plugin logo is used.
   * Square images are scaled to 200x200 and any other shape to 500x190, so a 1000x400 logo becomes
   * 500x190 and its aspect ratio is not kept.
   */
  private static Image getLogoPDV(Preferencia pref) {
    Image pluginImage = ResourceManager.getPluginImage("about/germantechfull.png");
    int widthDefault = 500;
    int heightDefault = 190;
    int sizeDefault = 200;
    // A null preference skips resizing and returns the plugin image at its original size.
    if (pref != null) {
      try {
        if (pref.getImagem() != null) {
          ByteArrayInputStream baots = new ByteArrayInputStream(pref.getImagem());
          // The decoded Image is bound to the current Display, so this must run on the UI thread
          // or Display.getCurrent() is null.
          pluginImage = new Image(Display.getCurrent(), baots);
        } else if (pref.getImagemEcf() != null) {
          ByteArrayInputStream baots = new ByteArrayInputStream(pref.getImagemEcf());
          pluginImage = new Image(Display.getCurrent(), baots);
        }
        if (pluginImage.getImageData().width == pluginImage.getImageData().height) {
          pluginImage = ImageHelper.resizeImagem(pluginImage, sizeDefault, sizeDefault);
        } else {
          pluginImage = ImageHelper.resizeImagem(pluginImage, widthDefault, heightDefault);
        }
      } catch (Exception e) {
        MessageHelper.openErrorStatus("Erro ao compilar imagem", e.getMessage(),
            ExceptionHelper.getStackTrace(e));
        log.error(e);
        // On a decode or resize failure the caller receives null, which leaves the label without
        // an image after the error dialog.
        return null;
      }
    }
    return pluginImage;
  }

  /**
   * Loads this company's preference, or creates an unsaved one bound to the logged company, and
   * hands it to the service. Every other method reads it through the service, so the service must
   * be populated before the UI is built. Load errors are only logged, and the editor still opens.
   */
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    try {
      preferencia = preferenciasService.findPreferencia(EmpresaHelper.getEmpresaLogada());

      if (preferencia == null) {
        preferencia = new Preferencia();
        preferencia.setEmpresa(EmpresaHelper.getEmpresaLogada());
      }

      // formaScan is true only when the stored emission form is exactly "scan"; a null form leaves
      // it false.
      if (preferencia.getForma() != null && preferencia.getForma().equals("scan")) {
        formaScan = true;
      }

      preferenciasService.setPreferencia(preferencia);
    } catch (Exception e) {
      log.error(e);
    }

    // This editor never offers the delete action.
    setShowExcluir(false);
    setSite(site);
    setInput(input);
  }

  /**
   * Dirty state is tracked by the service, not by the widgets.
   */
  public boolean isDirty() {
    return preferenciasService.isDirty();
  }

  /**
   * Sends the sample NFe.xml from the bundle as an attachment to the address typed in the test
   * field, using the primary SMTP settings. FileLocator.toFileURL may extract the entry to disk
   * first, which is why an IOException can be thrown before the job starts.
   */
  private void enviarEmailTeste() throws IOException, GeneralSecurityException {

    final Properties props = EmailHelper.getPropertiesFromPreferencia(
        preferenciasService.getPreferencia(), txtEmailTeste.getText().trim());

    URL confURL = Bootstrap.getDefault().getBundle().getEntry("resources/NFe.xml");
    final List < String > nomeArquivo = new ArrayList < String >();
    final List < Object > arquivos = new ArrayList < Object >();

    File arquivo = new File(FileLocator.toFileURL(confURL).getFile());
    nomeArquivo.add(arquivo.getName());
    arquivos.add(arquivo);

    // The send runs in a background job so the UI stays responsive. Failures come back as error
    // statuses for the job framework to show, so the SMTP exceptions are not rethrown.
    Job job = new Job("Enviando email...") {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        monitor.beginTask("Enviando email...", IProgressMonitor.UNKNOWN);
        try {
          return EmailHelper.enviarEmailComAnexo("Teste de envio de email",
              "Segue em anexo um exemplo de xml de nota fiscal eletrônica.", nomeArquivo, arquivos,
              props, null, null, null);
        } catch (AuthenticationFailedException e) {
          log.error("Erro ao enviar email", e);
          // The host is read from the properties built above; if mail.smtp.host is unset,
          // getProperty returns null and this line throws inside the catch.
          if (props.getProperty("mail.smtp.host").contains("gmail")) {
            return MessageHelper.createErrorStatus(
                "Erro de autenticação ao enviar email de teste: certifique-se que todos os campos estejam preenchidos corretamente e siga as instruções nesse endereço: https://support.google.com/mail/answer/78754");
          } else {
            return MessageHelper.createErrorStatus(
                "Erro ao enviar email de teste: certifique-se que todos os campos estejam preenchidos corretamente e verifique se você está conectado à internet ou ainda que suas configurações de proxy estejam corretas.");
          }

        } catch (MessagingException e) {
          log.error("Erro ao enviar email", e);
          return MessageHelper.createErrorStatus(
              "Erro ao enviar email de teste: certifique-se que todos os campos estejam preenchidos corretamente e verifique se você está conectado à internet ou ainda que suas configurações de proxy estejam corretas.");
        } catch (Exception e) {
          log.error("Erro ao enviar email", e);
          return MessageHelper.createErrorStatus(e.toString());
        }
      }
    };

    job.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(IJobChangeEvent event) {
        // Success is reported only for the shared OK_STATUS instance. The listener runs off the UI
        // thread, so the dialog is posted through asyncExec.
        if (event.getResult().equals(Status.OK_STATUS)) {
          Display.getDefault().asyncExec(
              () -> MessageHelper.openInformation("Email de teste enviado com sucesso!"));
        }
      }
    });
    // A user job shows progress to the user instead of running silently.
    job.setUser(true);
    job.schedule();
  }

  /**
   * Same flow as enviarEmailTeste, but using the secondary SMTP settings and the secondary test
   * field.
   */
  private void enviarEmailTesteSecundario() throws IOException, GeneralSecurityException {

    final Properties props = EmailHelper.getPropertiesSecundariosFromPreferencia(
        preferenciasService.getPreferencia(), txtEmailTesteSecundario.getText().trim());

    URL confURL = Bootstrap.getDefault().getBundle().getEntry("resources/NFe.xml");
    final List < String > nomeArquivo = new ArrayList < String >();
    final List < Object > arquivos = new ArrayList < Object >();

    File arquivo = new File(FileLocator.toFileURL(confURL).getFile());
    nomeArquivo.add(arquivo.getName());
    arquivos.add(arquivo);

    Job job = new Job("Enviando email...") {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        monitor.beginTask("Enviando email...", IProgressMonitor.UNKNOWN);
        try {
          return EmailHelper.enviarEmailComAnexo("Teste de envio de email",
              "Segue em anexo um exemplo de xml de nota fiscal eletrônica.", nomeArquivo, arquivos,
              props, null, null, null);
        } catch (AuthenticationFailedException e) {
          log.error("Erro ao enviar email", e);
          if (props.getProperty("mail.smtp.host").contains("gmail")) {
            return MessageHelper.createErrorStatus(
                "Erro de autenticação ao enviar email de teste: certifique-se que todos os campos estejam preenchidos corretamente e siga as instruções nesse endereço: https://support.google.com/mail/answer/78754");
          } else {
            return MessageHelper.createErrorStatus(
                "Erro ao enviar email de teste: certifique-se que todos os campos estejam preenchidos corretamente e verifique se você está conectado à internet ou ainda que suas configurações de proxy estejam corretas.");
          }

        } catch (MessagingException e) {
          log.error("Erro ao enviar email", e);
          return MessageHelper.createErrorStatus(
              "Erro ao enviar email de teste: certifique-se que todos os campos estejam preenchidos corretamente e verifique se você está conectado à internet ou ainda que suas configurações de proxy estejam corretas.");
        } catch (Exception e) {
          log.error("Erro ao enviar email", e);
          return MessageHelper.createErrorStatus(e.toString());
        }
      }
    };

    job.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(IJobChangeEvent event) {
        if (event.getResult().equals(Status.OK_STATUS)) {
          Display.getDefault().asyncExec(new Runnable() {
            public void run() {
              MessageHelper.openInformation("Email de teste enviado com sucesso!");
            }
          });

        }
      }
    });
    job.setUser(true);
    job.schedule();
  }

  /**
   * In homologation mode, the environment and emission form combos of every installed fiscal
   * module are locked so they cannot be changed here. Modules that are not installed are skipped,
   * since their viewers may not have been created.
   */
  public void bloquearModoEmissao() {
    if (PropertiesHelper.isModeHomologacao()) {
      if (ModuloHelper.containsConhecimentoTransporte()) {
        cvAmbienteCte.getCombo().setEnabled(false);
        cvFormaEmissaoCte.getCombo().setEnabled(false);
      }

      if (ModuloHelper.containsCupomFiscalSAT()) {
        cvFormaEmissaoSat.getCombo().setEnabled(false);
        cvAmbienteCfeSat.getCombo().setEnabled(false);
      }
      
      if (ModuloHelper.containsNotaFiscal()) {
        cvAmbiente.getCombo().setEnabled(false);
        cvForma.getCombo().setEnabled(false);
      }

      if (ModuloHelper.containsNotaFiscalServico()) {
        cvProvedorNFSe.getCombo().setEnabled(false);
        cvAmbienteEmissaoNFSe.getCombo().setEnabled(false);
      }

      if (ModuloHelper.containsNotaFiscalConsumidor()) {
        cvAmbienteNfc.getCombo().setEnabled(false);
        cvFormaNfc.getCombo().setEnabled(false);
      }
      if (ModuloHelper.containsManifestoEletronico()) {
        cvAmbienteEmissaoMDFe.getCombo().setEnabled(false);
        cvTipoEmitenteMdfe.getCombo().setEnabled(false);
      }
    }
  }

  /**
   * True when any operation is set to ask for a password. Each getter is unboxed to boolean, so a
   * null Boolean in the preference would throw NullPointerException here.
   */
  private boolean isSenhaRequerida() {
    return preferenciasService.getPreferencia().getInformarSenhaCancelarItem()
        || preferenciasService.getPreferencia().getInformarSenhaValorAbaixoMinimo()
        || preferenciasService.getPreferencia().getEditarContato()
        || preferenciasService.getPreferencia().getSenhaCreditoCliente()
        || preferenciasService.getPreferencia().getInformarSenhaVendaEstoqueMinimoAtingido()
        || preferenciasService.getPreferencia().getInformarSenhaDescontoVenda()
        || preferenciasService.getPreferencia().isHabilitarTrocaVendedor()
        || preferenciasService.getPreferencia().getInformarSenhaTabelaPreco()
        || preferenciasService.getPreferencia().isSolicitarSenhaAlterarValorFechamentoCaixa()
        || preferenciasService.getPreferencia().isSolicitarSenhaVendaEstoqueReservado()
        || preferenciasService.getPreferencia().isSolicitarSenhaAlterarValorPedidoOrdem()
        || preferenciasService.getPreferencia().getInformarSenhaVendaClienteCrediarioVencido()
        || preferenciasService.getPreferencia().isInformarSenhaAlterarDataBaixaConta()
        || preferenciasService.getPreferencia().isInformarSenhaCancelarConta()
        || preferenciasService.getPreferencia().isInformarSenhaPedidoInadimplentes()
        || preferenciasService.getPreferencia().isInformarSenhaAlterarDataConta()
        || preferenciasService.getPreferencia().isSolicitarSenhaBloquearParcelamentoCliente()
        || preferenciasService.getPreferencia().isInformarSenhaAlterarEstoque()
        || preferenciasService.getPreferencia()
            .isInformarSenhaAlterarValorCompra();
  }
}
