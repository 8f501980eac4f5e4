/*
 * Shows a modal JFace dialog that presents a fixed Portuguese software-cession contract in a
 * read-only scrolling text box, with three buttons. Accepting builds a ContratoSistema record and
 * saves it through ContratoSistemaService, then closes the dialog with OK. The record holds the
 * application version, a fixed system name, the host name and a MAC address taken from the Windows
 * `ipconfig /all` output, and the current time. Refusing closes the dialog with Cancel. The third
 * button opens a PDF copy of the contract in the default browser and leaves the dialog open.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.services.ContratoSistemaService;
import br.com.velvonor.ecf.dominio.modelo.contrato.ContratoSistema;

import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.ParseException;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;

public class ContratoSistemaDialog extends TitleAreaDialog {
	/**
	 * Bound to the default Display when the dialog object is constructed. It is used only to give
	 * the contract text the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private static Logger log = Logger.getLogger(ContratoSistemaDialog.class);

	/**
	 * Content of scrolledComposite. Its preferred size, computed after the text is filled, sets
	 * the scroll range.
	 */
	private Composite compositePrincipal;
	private ScrolledComposite scrolledComposite;

	private Text txtContrato;

	/**
	 * The parent shell comes from ShellHelper, so the dialog is owned by whatever shell that
	 * helper returns.
	 */
	public ContratoSistemaDialog() {
		super(ShellHelper.getModalShell());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// TitleAreaDialog builds its title area before calling createDialogArea, so the message,
		// image and title can be set before the body exists.
		setMessage("Leia os termos do contrato do sistema");
		setTitleImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/view-gnome32.png"));
		setTitle("Contrato de cessão do sistema");
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// The grid has two columns, but the scrolled area spans both, so it takes the full width.
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		scrolledComposite = new ScrolledComposite(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		scrolledComposite.setLayoutData(gridData);
		// Together with setMinSize below, both expand flags let the content stretch to fill the
		// viewport. Scroll bars appear only when the viewport is smaller than the content's
		// preferred size.
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		compositePrincipal = new Composite(scrolledComposite, SWT.NONE);
		compositePrincipal.setLayout(new GridLayout(1, false));

		// SWT.MULTI without SWT.V_SCROLL gives the Text no bars of its own, so the surrounding
		// ScrolledComposite does all the scrolling.
		txtContrato = new Text(compositePrincipal, SWT.MULTI);
		// The text must be set before computeSize runs, or the minimum size would describe an
		// empty box.
		txtContrato.setText(getContrato());
		txtContrato.setEditable(false);
		// Disabling the control also blocks focus and selection, so the user can only scroll the
		// contract, not interact with it.
		txtContrato.setEnabled(false);
		GridData gd_txtContrato = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		txtContrato.setLayoutData(gd_txtContrato);
		formToolkit.adapt(txtContrato, true, true);

		scrolledComposite.setContent(compositePrincipal);
		// With SWT.DEFAULT in both directions the size covers the longest line and every line of
		// the contract. The scroll range therefore reaches the whole text.
		scrolledComposite.setMinSize(compositePrincipal.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		return area;
	}

	private static String getContrato() {
		// Text blocks strip trailing spaces, so the `\s` escapes keep one space at the end of
		// those lines.
		var contratoCessao = """
				CONTRATO DE CESSÃO DE SOFTWARE E MANUTENÇÃO\s
				CONTRATADA: ACME SOFTWARE EIRELI, inscrita no CNPJ 00.000.000/0000-00, doravante denominada simplesmente CONTRATADA.

				As partes acima identificadas têm entre si, justo e acordado, o presente contrato de cessão de software e manutenção, mediante as cláusulas e condições seguintes:""";

		// The line break right after the opening delimiter is dropped, and the two empty lines
		// become "\n\n". Because each block ends without a newline, this leaves exactly one blank
		// line between clauses.
		var primeiraClausula = """


				CLÁUSULA PRIMEIRA - DO OBJETO
				1.1. O presente contrato tem por objeto a cessão de direito de uso
				do software de propriedade da CONTRATADA, além do fornecimento de manutenção, atualizações suporte de uso dos módulos contratados.

				1.2. A CONTRATADA deverá instalar seu sistema autorizado, cadastrar o CONTRATANTE como usuário do software contratado e prestar os seguintes serviços:

				a) Cadastramento perante os órgãos competentes autorizadores, se necessário;

				b) Instalação do sistema em computador da CONTRATANTE, em sua sede;

				c) Treinamento inicial de uso do sistema, realizado de forma online;

				d) Prestação de suporte sobre dúvidas de uso e operação do sistema.""";

		var segundaClausula = """


				CLÁUSULA SEGUNDA – DO VALOR DOS SERVIÇOS E LICENCIAMENTO\s
				2.1. O CONTRATANTE pagará à CONTRATADA os seguintes valores:

				a) Mensalidade pelos serviços descritos na Cláusula Primeira, conforme valor especificado no contrato. O reajuste das mensalidades será realizado anualmente, na competência de\s
				janeiro, de acordo com a média de reajuste salarial aplicada pela empresa.

				2.2. O valor é unitário para cada usuário (por CNPJ) que utilize o sistema.

				2.3. O valor da primeira e das demais mensalidades de manutenção será pago até o dia definido no contrato ou na confirmação dos termos de pagamento por mensagem da venda\s
				pelo CONTRATANTE.

				2.4. Em caso de inadimplência ou atraso no pagamento das parcelas, incidirá multa de 10% sobre o valor da parcela, mais juros e correção, ficando a CONTRATADA autorizada\s
				a bloquear o acesso ao sistema e suspender o suporte ao cliente, sem responder por quaisquer prejuízos decorrentes da impossibilidade de uso ou cumprimento das obrigações acessórias.""";

		var terceiraClausula = """


				CLÁUSULA TERCEIRA – DA VIGÊNCIA DO CONTRATO
				3.1. O presente contrato terá vigência inicial de 12 meses, sendo prorrogado automaticamente por prazo indeterminado se não houver manifestação contrária de qualquer das partes\s
				com antecedência mínima de 30 dias antes de seu vencimento.""";

		var quartaClausula = """


				CLÁUSULA QUARTA - DAS OBRIGAÇÕES
				4.1. Cabe à CONTRATADA:

				a) Prestar os serviços na forma descrita na Cláusula Primeira;

				b) Manter instalado na máquina do cliente versão compatível com a legislação e capaz de atender às necessidades do CONTRATANTE;

				c) Prestar suporte e auxílio na operação do sistema, por telefone, de segunda a sexta, das 08:00 às 12:00 e das 13:30 às 18:00.

				4.2. Cabe à CONTRATANTE:

				a) Dispor de equipamento de informática com a configuração necessária, conforme indicado pela equipe de suporte da CONTRATADA;

				b) Dispor de sinal de Internet confiável, se necessário;

				c) Manter pessoa qualificada para receber as instruções e treinamento do suporte da CONTRATADA;

				d) Comunicar previamente e aguardar aprovação do setor de suporte da CONTRATADA para manutenção em hardware e/ou software na máquina onde estiver funcionando o sistema,\s
				especialmente quando for realizar formatação;

				e) Manter certificado digital válido, se aplicável, e renová-lo sempre;

				f) Manter diariamente o backup (cópia) dos dados, que deve ser feito em sua própria máquina e também em mídia externa, como Pen Drive ou HD Externo. Caso prefira,\s
				o CONTRATANTE poderá configurar o backup em nuvem de sua propriedade. Em qualquer caso, a responsabilidade pelo backup é exclusivamente do CONTRATANTE.""";

		var quintaClausula = """


				CLÁUSULA QUINTA – DA RESCISÃO
				5.1. A rescisão deste contrato poderá ocorrer nos seguintes casos:

				a) Caso o sistema tenha sido demonstrado via remota (não presencial), o CONTRATANTE terá até 48 horas para realizar o cancelamento do presente contrato sem qualquer custo;

				b) Por iniciativa da parte inocente, quando houver descumprimento de qualquer uma das obrigações deste contrato;

				c) Por iniciativa de quaisquer das partes, com prévio aviso de 60 dias.

				5.2. Em caso de rescisão antes dos primeiros 3 meses de vigência, o CONTRATANTE pagará uma multa no valor de R$ 500,00.

				5.3. Quando da extinção do presente contrato, a CONTRATADA está autorizada a retirar o sistema da sede do cliente, resguardando ao cliente a guarda de relatórios com os dados\s
				do período de contrato.""";

		var sextaClausula = """


				CLÁUSULA SEXTA – DA INADIMPLÊNCIA E MEDIDAS CABÍVEIS:
				6.1. Em caso de inadimplência no pagamento de quaisquer valores previstos neste contrato, a CONTRATADA poderá, após notificação formal por meio eletrônico ou outro meio\s
				idôneo e concedido o prazo de [5 dias úteis] para regularização, adotar as seguintes medidas:

				a) Suspensão do acesso ao sistema e dos serviços de suporte técnico, conforme descrito na Cláusula Segunda, Parágrafo Quinto;

				b) Inclusão do CPF ou CNPJ do responsável pela contratação nos cadastros de proteção ao crédito, tais como SERASA e SPC, em conformidade com os artigos 42 e 43 do\s
				Código de Defesa do Consumidor;

				c) Cobrança dos valores pendentes, acrescidos de multa, juros e correção monetária, conforme previsto neste contrato.

				A CONTRATADA buscará, sempre que possível, resolver a situação de forma amigável antes de adotar as medidas previstas acima, assegurando o cumprimento da legislação\s
				aplicável e dos direitos do CONTRATANTE.""";

		var setimaClausula = """


				CLÁUSULA SÉTIMA – DA LIMITAÇÃO DE RESPONSABILIDADE CIVIL
				7.1. As partes estabelecem limitação de responsabilidade civil, ficando ajustado que o dever de indenizar da CONTRATADA, por quaisquer danos (dano emergente, lucro cessante,\s
				dano moral e de qualquer natureza) causados à CONTRATANTE ou a seus sócios ou terceiros, em decorrência deste contrato, por culpa da CONTRATADA ou de seus profissionais,\s
				fica limitado a 10 (dez) vezes o valor da mensalidade vigente na data da ocorrência do fato ou omissão danosa, seja por culpa em qualquer modalidade e grau.

				7.2. Em caso de culpa concorrente do CONTRATANTE e CONTRATADA, o limite ora pactuado se reduz proporcionalmente. Em caso de utilização do limite de responsabilidade,\s
				novo limite de igual valor surgirá imediatamente, sendo válido apenas para eventos futuros.

				7.3. A CONTRATADA não será responsável por prejuízos decorrentes de manutenções programadas ou emergenciais no sistema de emissão de documentos fiscais\s
				(NF-e, NFC-e, NFS-e e SAT) e outros módulos, que resultem na impossibilidade temporária de uso até a resolução do problema. A CONTRATADA compromete-se a:

				a) Realizar manutenções programadas, sempre que possível, fora do horário comercial para minimizar o impacto nas operações do CONTRATANTE.

				b) Fornecer suporte técnico durante o período de manutenção e trabalhar para concluir as manutenções no menor tempo possível, garantindo a rápida retomada da operação.

				c) Manter o CONTRATANTE informado sobre o progresso das manutenções, especialmente em casos de manutenção emergencial, fornecendo atualizações periódicas\s
				e previsões de resolução.

				d) Em casos onde a manutenção cause interrupção no uso do sistema de emissão de documentos fiscais por mais de 72 horas, a CONTRATADA permitirá a troca imediata de\s
				sistema pelo CONTRATANTE sem aplicação de multas contratuais, desde que devidamente justificada a necessidade.""";

		var oitavaClausula = """


				CLÁUSULA OITAVA – DO FORO
				8.1. Para a solução de eventuais controvérsias advindas do presente contrato, as partes elegem o Foro da Comarca de Toledo, Estado do Paraná.""";

		// Concatenation order sets the order of clauses on screen.
		return contratoCessao + primeiraClausula + segundaClausula + terceiraClausula + quartaClausula + quintaClausula
				+ sextaClausula + setimaClausula + oitavaClausula;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// identificador próprio do botão de download, tratado no ramo padrão de buttonPressed
		Button btnDonwload = createButton(parent, 10, "Donwload", false);
		// The label passed to createButton is replaced right away, so the button shows "Download".
		// Id 10 differs from OK_ID (0) and CANCEL_ID (1), so buttonPressed handles it in its final
		// else branch.
		btnDonwload.setText("Download");

		// Marked as default, so pressing Enter accepts the contract.
		createButton(parent, IDialogConstants.OK_ID, "Aceitar", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Recusar", false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			try {
				log.info("Salvando os dados da aceitação do contrato");
				ContratoSistema contrato = new ContratoSistema();
				ContratoSistemaService service = new ContratoSistemaService();
				// Version, system name, machine identity and acceptance time together identify who
				// accepted the contract, from which machine, and when.
				contrato.setVersao(VersaoHelper.getVersao());
				contrato.setSistema("Acme Gourmet");
				// `ipconfig /all` runs once for the host name and again on the next line for the
				// MAC address. A ParseException from the MAC lookup jumps to the catch before the
				// date is set and before salvar is called.
				contrato.setNomeComputadorAceite(getNomeComputador(windowsRunIpConfigCommand()));
				contrato.setMacComputadorAceite(windowsParseMacAddress(windowsRunIpConfigCommand()));
				contrato.setDataAceite(new Date());
				service.salvar(contrato);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// This is reached after a caught IOException or ParseException too. The dialog then
			// closes with the OK return code even though no record was saved.
			super.okPressed();
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			super.cancelPressed();
		} else {
			// Only the browser is launched here; the dialog stays open and no acceptance is
			// recorded.
			log.info("Abrindo contrato em PDF no navegador");
			baixarContratoSistema();
		}
	}

	// Extrai o nome do host da saída do ipconfig em português
	private String getNomeComputador(String retorno) {
		// The first replacement removes a fixed header string. The second, in multiline mode,
		// deletes every empty or whitespace-only line, including its `\r\n` ending.
		String retornoCmd = retorno.replaceAll("Configura\u0087\u00c6o de IP do Windows", "")
				.replaceAll("(?m)^[ \t]*\r?\n", "");
		// The value starts after the first colon following the "Nome do host" label and ends at the
		// end of that line.
		int rotulo = retornoCmd.indexOf("Nome do host");
		// When no colon follows the label, indexOf gives -1 and adding 1 yields 0. The check below
		// treats that as not found.
		int posicao = rotulo < 0 ? -1 : retornoCmd.indexOf(':', rotulo) + 1;
		// If the label sits on the last line and there is no newline after it, the end falls back
		// to the text length.
		int posicaofim = rotulo < 0 ? -1 : retornoCmd.indexOf('\n', rotulo);
		if (posicaofim < 0) {
			posicaofim = retornoCmd.length();
		}
		// When the label or its value is not found, the name comes from the environment instead.
		if (rotulo < 0 || posicao <= 0 || posicao > posicaofim) {
			return System.getenv("COMPUTERNAME");
		}
		// Example: the line "Nome do host. . . : PC01\r\n" gives the substring " PC01\r". Trimming
		// removes the space and the `\r`, returning "PC01".
		return retornoCmd.substring(posicao, posicaofim).trim();
	}

	private static final String windowsRunIpConfigCommand() throws IOException {
		// Runs on the caller's thread and blocks until the command closes its standard output.
		// Standard error is never read.
		Process p = Runtime.getRuntime().exec("ipconfig /all");

		InputStream stdoutStream = new BufferedInputStream(p.getInputStream());

		StringBuffer buffer = new StringBuffer();
		for (;;) {
			// Each byte becomes one char with the same numeric value (0–255). Non-ASCII output is
			// therefore not decoded through any charset.
			int c = stdoutStream.read();
			if (c == -1) {
				break;
			}
			buffer.append((char) c);
		}
		String outputText = buffer.toString();

		// Only the stream is closed here; the method does not wait for the process to exit.
		stdoutStream.close();

		return outputText;
	}

	private static final String windowsParseMacAddress(String ipConfigResponse) throws ParseException {
		// Returns the first value that looks like a MAC address, once the following line has been read
		StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");
		String lastMacAddress = null;

		while (tokenizer.hasMoreTokens()) {
			// Splitting on "\n" leaves a trailing `\r` on Windows lines, and trim removes it
			// before the colon search.
			String line = tokenizer.nextToken().trim();

			if (lastMacAddress != null) {
				return lastMacAddress;
			}

			// Only the first colon counts, so the label's colon marks where the value starts.
			int macAddressPosition = line.indexOf(":");
			// Skips lines with no colon (-1) and lines that begin with one (0).
			if (macAddressPosition <= 0) {
				continue;
			}
			// Example: "Endereço Físico . . . : AA-BB-CC-DD-EE-FF" yields the candidate
			// "AA-BB-CC-DD-EE-FF", which has 17 characters.
			String macAddressCandidate = line.substring(macAddressPosition + 1).trim();
			if (windowsIsMacAddress(macAddressCandidate)) {
				lastMacAddress = macAddressCandidate;
			}
		}

		// The message embeds the whole ipconfig output, and the error offset is always 0.
		ParseException ex =
				new ParseException("Nao foi possível ler o MAC address de [" + ipConfigResponse + "]", 0);
		// The trace is printed here and printed again by the catch in buttonPressed.
		ex.printStackTrace();
		throw ex;
	}

	/**
	 * Acceptance depends on length alone. "AA-BB-CC-DD-EE-FF" passes, while the 12-character form
	 * "AABBCCDDEEFF" fails.
	 */
	private static final boolean windowsIsMacAddress(String macAddressCandidate) {
		// A MAC-48 address written with separators has 17 characters
		if (macAddressCandidate.length() != 17) {
			return false;
		}
		return true;
	}

	private void baixarContratoSistema() {
		Desktop desktop = Desktop.getDesktop();
		try {
			// Desktop.browse hands the URI to the system's default browser, which performs the
			// download. URI syntax and launch failures both end in the catch below.
			desktop.browse(new URI("http://files.acme.example/downloads/Contrato_Cessao_Software_Manutencao_Acme.pdf"));
		} catch (Exception e) {
			MessageHelper.openError("Não foi possível iniciar o donwload! Verifique a conexão com a internet");
		}
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels: 1022 wide by 1213 high.
		return new Point(1022, 1213);
	}

	@Override
	protected void configureShell(Shell newShell) {
		// Sets the window title shown in the shell's title bar, separate from the title area set
		// in createDialogArea.
		newShell.setText("Acme :: Contrato sistema");
		super.configureShell(newShell);
	}
}
