/*
 * Builds and prints the DANFE for a consumer invoice (NFC-e). The QR code is first written as a
 * PNG and its path stored with setPathQrcode, and getParametros reads that file back, so each
 * entry point (execute, exportarRelatorioParaArquivo, gerarRelatorioSemJob) calls montarQrCode
 * before building the report. The configured NFC-e printer type picks the A4, 80 mm or 58 mm
 * layout. execute hands generation to the base command, while gerarRelatorioSemJob builds the
 * print itself and then asks the user, prints automatically, or shows it in the report view.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.aplicacao.services.SenhaPainelService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.BoletoGeradoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.QrCodeException;
import br.com.velvonor.emissordoc.aplicacao.helpers.QrCodeHelper;

import com.google.common.collect.Lists;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class NotaFiscalConsumidorDanfeCommand extends VelvonorReportCommand {

    private Logger log = org.apache.log4j.Logger.getLogger(getClass());

    /**
     * Passed to the report as the via parameter; stays null when the one-argument constructor is
     * used.
     */
    private String via;
    private NotaFiscalConsumidor nota;
    private boolean imprimirA4;
    /**
     * Null when the logged company has no print parameters; setImpressora can replace it after
     * construction.
     */
    private TipoImpressoraEnum impressora = ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null ? ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraNFCe() : null;

    public NotaFiscalConsumidorDanfeCommand(NotaFiscalConsumidor nota) {
	this.nota = nota;
	this.impressora = ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null ? ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraNFCe() : null;
    }

    public NotaFiscalConsumidorDanfeCommand(NotaFiscalConsumidor nota, String via) {
	this.nota = nota;
	this.impressora = ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null ? ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraNFCe() : null;
	this.via = via;
    }

    public Object execute(ExecutionEvent event) throws ExecutionException {
	// Must come first because getParametros loads the QR code image from the path set here.
	montarQrCode(nota);
	 // Same automatic-printing setup as the voucher command, but using the DANFE NFC-e copy count
	 // and print group.
	 if (isImprimirAutomaticamente()) {
	    	setImpressoraPersonalizada(true);
	    	setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberDanfeNfc());
	    			if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoDanfeNfce() != null) {
	    	setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoDanfeNfce());
	    		}
	    	}
	// A4 uses the compiled report path, while 80 mm uses the jrxml layout with the NFC-e left
	// margin; any type other than A4 or 80 mm gets the 58 mm layout.
	if (impressora.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
	    gerarRelatorio(RelatoriosEnum.DANFE_NFC.getCaminhoRelatorio(), "Não foi possível gerar a DANFE NFC-e");
	} else	if (impressora.equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
	    gerarRelatorioJrxml(RelatoriosEnum.DANFE_NFC_80MM.getCaminhoRelatorio(), "Não foi possível gerar a DANFE NFC-e", ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftNFCe(), null);
	} else{
		gerarRelatorioJrxml(RelatoriosEnum.DANFE_NFC_58MM.getCaminhoRelatorio(), "Não foi possível gerar a DANFE NFC-e", ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftNFCe(), null);
	}
	return null;
    }

    @Override
    protected Map<String, Object> getParametros() {
	Map<String, Object> parametros = new HashMap<String, Object>();
	parametros.put("SUBREPORT_DIR", reportsPath());
	// A failure to read the QR code image is only logged, so the report is still produced without
	// that image.
	try {
	    BufferedImage image = ImageIO.read(new File(getPathQrcode()));
	    parametros.put("Qrcode", image);
	} catch (Exception e) {
	    log.error("Ocorreu um erro ao buscar o QR Code da NFC-e", e);
	}
	parametros.put("Imagem", ImageHelper.getImagemLogo());
	parametros.put("via", via);
	parametros.put("mensagemCupom", PreferenciaHelper.getPreferenciaEmpresaLogada().getMensagemCupom());
	 parametros.put("IDNFCE", nota.getId());
	parametros.put("parcelas", new NotaFiscalConsumidorViewModel().getParcelasString(nota));
	parametros.put("senha", new SenhaPainelService().getSenhaNFCe(nota));
	// The consultation URL depends on the invoice environment and on the state of the emitter's
	// municipality.
	parametros.put("ENDERECO_CONSULTA", QrCodeHelper.getUrlChaveNotaFiscalConsumidor(nota.getAmbiente(), nota.getEmitente().getMunicipio().getEstado().getSigla()));
	parametros.put("informacaoCredito", getPagamentoCreditoClienteString());
	// The key is always present, holding either the client's provisioned payables or null,
	// depending on the print setting.
	if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isMostrarValoresPagarNfc()) {
	parametros.put("contasPagar", new NotaFiscalConsumidorViewModel().buscarContasProvisionadaCliente(nota));
	}else {
		parametros.put("contasPagar", null);
    	}
	return parametros;
    }

    /**
     * Path is user home, then nfe, then the access key without check digit plus .png. Neither
     * error is rethrown: a missing certificate raises an error status and a QR failure opens an
     * error dialog with the stack trace, and the caller then carries on.
     */
    private void montarQrCode(NotaFiscalConsumidor nota) {
	try {
	    setPathQrcode(PropertiesHelper.USER_HOME + File.separator + "nfe" + File.separator + nota.getChaveAcessoSemDV() + ".png");
	    QrCodeHelper.montarQrCode(nota, EmpresaHelper.getCertificadoEmpresaLogada(), getPathQrcode(), EmpresaHelper.getEstadoEmpresaLogada().getSigla());
	} catch (NoCertificateException e) {
	    MessageHelper.createErrorStatus("Não foi possível gerar a DANFE NFC-e, pois não foi encontrado o certificado digital da empresa");
	} catch (QrCodeException e) {
	    MessageHelper.openErrorStatus("Não foi possível gerar a DANFE NFC-e. Não foi possível montar o QR Code", e.getMessage(), ExceptionHelper.getStackTrace(e));
	}
    }

    /**
     * Always uses the A4 layout whatever the printer type; the file name is DANFE NFC- followed by
     * the full access key of the given note, while getParametros reads the command's own nota.
     */
    public File exportarRelatorioParaArquivo(NotaFiscalConsumidor notaFiscal) {
	montarQrCode(notaFiscal);
	JasperPrint danfePrint = JasperReportsGenerator.generateReport(RelatoriosEnum.DANFE_NFC.getCaminhoRelatorio(), getParametros());
	return JasperReportsGenerator.exportarRelatorioParaArquivo(danfePrint, "DANFE NFC-" + notaFiscal.getNumeroChaveAcesso());
    }
    
    /**
     * Delegates entirely to BoletoGeradoViewModel and does not use the invoice.
     */
    public File exportarRelatorioBoletoParaArquivo(List<BoletoGerado> listaBoletos) throws InterruptedException {
    	BoletoGeradoViewModel view = new BoletoGeradoViewModel();
	    return view.gerarJasperPrintBoleto(listaBoletos);
	}

    public boolean isImprimirA4() {
	return imprimirA4;
    }

    public void setImprimirA4(boolean imprimirA4) {
	this.imprimirA4 = imprimirA4;
    }

    public TipoImpressoraEnum getImpressora() {
	return impressora;
    }

    public void setImpressora(TipoImpressoraEnum impressora) {
	this.impressora = impressora;
    }

    /**
     * Generates the print synchronously, without the base command's job. A JRException is logged,
     * and resetarValores runs afterwards in both cases.
     */
    public void gerarRelatorioSemJob() {
	montarQrCode(nota);
	try {
	    JasperPrint danfePrint = null;
	    if (impressora.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
		danfePrint = JasperReportsGenerator.generateReport(RelatoriosEnum.DANFE_NFC, getParametros());
	    } else if (impressora.equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
		danfePrint = JasperReportsGenerator.generateJrxmlReport(RelatoriosEnum.DANFE_NFC_80MM, getParametros(), ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftNFCe(), null);
	    }else {
	    	danfePrint = JasperReportsGenerator.generateJrxmlReport(RelatoriosEnum.DANFE_NFC_58MM, getParametros(), ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftNFCe(), null);
	    }
    	// The dialog's final flag is whether the invoice has fewer items than this configured
    	// count.
    	int qtde = ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getQuantidadeItensFocoDialogImpressao();
	    		if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir()) {
	    	int opcao = MessageHelper.openQuestionCustom("O que deseja fazer?", "Imprimir", ImageEnum.ICONE_IMPRESSORA.getImage(), "Visualizar", 
	    				ImageEnum.ICONE_RELATORIO.getImage(), "Cancelar", ImageEnum.ICONE_CANCELAR.getImage(), nota.getItensNotaFiscalConsumidor().size() < qtde);
			 // 1000 = Imprimir, 1001 = Visualizar
			 if (opcao == 1000) { 
				 // With a print group set, printing goes to the custom printer with the configured
				 // copies; otherwise JasperPrintManager prints to the default printer with no
				 // print dialog.
				 if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoDanfeNfce() != null) {
	    		    	imprimirImpressoraPersonalizada(danfePrint, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoDanfeNfce(), ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberDanfeNfc());
	    		    } else {
	    		    	JasperPrintManager.printReport(danfePrint, false);
	    		    }
				 }else if(opcao == 1001){
	    			    getReportView().setReport(danfePrint);
	    			}
				// Runs after any choice, including Cancel.
				JasperReportsGenerator.acionarGuilhotinaImpressora(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada());
	    } else if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteNFCe()) {
	    	// Automatic printing always goes through imprimirImpressoraPersonalizada, passing a
	    	// null group when none is configured.
	    	if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoDanfeNfce() != null) {
    		    	imprimirImpressoraPersonalizada(danfePrint, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoDanfeNfce(), ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberDanfeNfc());
    		    } else {
    		    	imprimirImpressoraPersonalizada(danfePrint, null, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberDanfeNfc());
    		    }
	    	JasperReportsGenerator.acionarGuilhotinaImpressora(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada());
	    } else {
		// When the user is not asked and automatic printing is off, the DANFE is only shown in the
		// report view.
		getReportView().setReport(danfePrint);
	    }
	} catch (JRException e) {
	    log.error("Ocorreu um erro ao gerar a DANFE NFC-e fora do JOB", e);
	}
	resetarValores();
    }
    
    /**
     * Adds one sentence per distinct client among payments made by client credit that have an
     * outgoing credit movement; duplicates are detected with contains, that is, equals. The amount
     * shown is the client's current credit balance, not the payment value. For example, two credit
     * payments from one client yield a single sentence, and sentences for different clients are
     * joined with no separator.
     */
    public String getPagamentoCreditoClienteString() {
    	StringBuilder informacaoCredito = new StringBuilder();
    	List<ClienteFornecedor> listaClientes = Lists.newArrayList();
    	for(int i = 0; i < nota.getFormasPagamentos().size(); i++) {
    		if (nota.getFormasPagamentos().get(i).getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE) && 
    				nota.getFormasPagamentos().get(i).getMovimentacaoCreditoSaida() != null) {
    			ClienteFornecedor cliente = nota.getFormasPagamentos().get(i).getMovimentacaoCreditoSaida().getCreditoCliente().getClienteFornecedor();
    			if (!listaClientes.contains(cliente)) {
    				informacaoCredito
					.append("Saldo em crédito do cliente ")
					.append(cliente.getNome())
					.append(" disponível: R$ ")
					.append(cliente.getCreditoCliente().getValorCredito());
    					
    				listaClientes.add(cliente);
    			}
    		}
    	}
    	
    	// With no qualifying payment the result is an empty string.
    	if (informacaoCredito.toString().length() == 0) {
    		return "";
    	}
    	
    	return informacaoCredito.toString();
    }
    

}
