/*
 * Cross-checks the bundle's plugin.xml against the Java sources and resources as JUnit 4 tests
 * that share what carregar loads once: the parsed plugin.xml and the text of every .java file
 * under src/main/java. Each test gathers names from one side, removes those the other side
 * supplies, and passes only when nothing is left, with vazio reporting the leftovers sorted.
 * Source references are found by regular expressions over raw text, so only string literals in the
 * shapes the patterns expect are seen.
 */
package br.com.velvonor.ecf;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Checks plugin.xml against the sources: the classes it names, the commands the menus, toolbar and
 * keys call, the view and editor ids the code opens and the activities the code enables.
 */
public class PluginXmlTest {

	/**
	 * Both paths are relative, so they resolve against the working directory, which has to be the
	 * project root when the tests run.
	 */
	private static final Path JAVA = Paths.get("src/main/java");
	private static final Path RESOURCES = Paths.get("src/main/resources");
	private static Document plugin;
	private static List<String> fontes;

	@BeforeClass
	public static void carregar() throws Exception {
		plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(RESOURCES.resolve("plugin.xml").toFile());
		try (Stream<Path> arquivos = Files.walk(JAVA)) {
			fontes = new ArrayList<>();
			for (Path p : arquivos.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList())) {
				fontes.add(ler(p));
			}
		}
	}

	/**
	 * IOException becomes IllegalStateException, so ler fits in loops and tests without a throws
	 * clause and a failed read fails the test.
	 */
	private static String ler(Path arquivo) {
		try {
			return new String(Files.readAllBytes(arquivo), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<Element> elementos(String tag) {
		List<Element> lista = new ArrayList<>();
		NodeList nodes = plugin.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			lista.add((Element) nodes.item(i));
		}
		return lista;
	}

	/**
	 * DOM getAttribute returns an empty string, not null, for an absent attribute, so the filter
	 * drops elements that lack it; duplicates collapse in the set.
	 */
	private static Set<String> atributos(String tag, String atributo) {
		return elementos(tag).stream().map(e -> e.getAttribute(atributo)).filter(a -> !a.isEmpty()).collect(Collectors.toSet());
	}

	/**
	 * Collects capture group 1 of every match in every source; DOTALL lets a dot span line breaks,
	 * and the TreeSet keeps the failure message sorted.
	 */
	private static Set<String> encontrar(String regex) {
		Set<String> achados = new TreeSet<>();
		Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
		for (String fonte : fontes) {
			Matcher m = pattern.matcher(fonte);
			while (m.find()) {
				achados.add(m.group(1));
			}
		}
		return achados;
	}

	private static void vazio(String mensagem, Set<String> faltando) {
		assertTrue(mensagem + ": " + faltando, faltando.isEmpty());
	}

	@Test
	public void classesNomeadasExistemNasFontes() {
		Set<String> faltando = new TreeSet<>();
		for (Element e : elementos("*")) {
			for (String atributo : new String[] { "class", "defaultHandler" }) {
				String classe = e.getAttribute(atributo);
				// The dotted name maps to one file path, e.g. a.b.C to src/main/java/a/b/C.java,
				// so only a top-level class with its own file passes.
				if (!classe.isEmpty() && !new File(JAVA.toFile(), classe.replace('.', '/') + ".java").isFile()) {
					faltando.add(classe);
				}
			}
		}
		vazio("classes sem fonte", faltando);
	}

	@Test
	public void comandosTemHandlerEChamadasSaoDeclaradas() {
		Set<String> comandos = new HashSet<>();
		Set<String> semHandler = new TreeSet<>();
		for (Element c : elementos("command")) {
			// Only command elements directly under an extension declare commands; those nested in
			// menus or toolbars call one through commandId, collected below.
			if (c.getParentNode() instanceof Element && "extension".equals(((Element) c.getParentNode()).getTagName())) {
				comandos.add(c.getAttribute("id"));
				if (c.getAttribute("defaultHandler").isEmpty()) {
					semHandler.add(c.getAttribute("id"));
				}
			}
		}
		semHandler.removeAll(atributos("handler", "commandId"));
		vazio("comandos sem handler", semHandler);

		Set<String> chamados = new TreeSet<>(atributos("command", "commandId"));
		chamados.addAll(atributos("key", "commandId"));
		chamados.addAll(encontrar("getCommand\\(\\s*\"([^\"]+)\""));
		chamados.removeAll(comandos);
		chamados.removeIf(c -> c.startsWith("org.eclipse."));
		vazio("comandos chamados e não declarados", chamados);
	}

	@Test
	public void idsDeViewsEEditoresUsadosNoCodigoSaoDeclarados() {
		Set<String> declarados = new HashSet<>(atributos("view", "id"));
		declarados.addAll(atributos("editor", "id"));
		Set<String> usados = new TreeSet<>();
		// Four literal shapes count as uses: showView or findView with the id first, openEditor or
		// abrirEditor with it as a later argument in the same statement, and either side of an
		// equals against getId().
		usados.addAll(encontrar("(?:showView|findView)\\(\\s*\"(br\\.com\\.velvonor\\.[^\"]+)\""));
		usados.addAll(encontrar("(?:openEditor|abrirEditor)\\([^;]*?,\\s*\"(br\\.com\\.velvonor\\.[^\"]+)\"\\s*[,)]"));
		usados.addAll(encontrar("getId\\(\\)\\s*\\.equals\\(\\s*\"(br\\.com\\.velvonor\\.[^\"]+)\"\\s*\\)"));
		usados.addAll(encontrar("\"(br\\.com\\.velvonor\\.[^\"]+)\"\\s*\\.equals\\([^)]*getId\\(\\)\\)"));
		// A class extending one of these part types and holding an ID constant is taken to be
		// opened under that id; only the first ID constant in the file is read.
		Pattern parte = Pattern.compile("class \\w+ extends (?:ViewPart|EditorPart|VelvonorEditor|VelvonorPdvEditor|VelvonorReportView)\\b");
		Pattern id = Pattern.compile("public static final String ID = \"([^\"]+)\"");
		for (String fonte : fontes) {
			Matcher m = id.matcher(fonte);
			if (parte.matcher(fonte).find() && m.find()) {
				usados.add(m.group(1));
			}
		}
		for (Element p : elementos("parameter")) {
			if ("org.eclipse.ui.views.showView.viewId".equals(p.getAttribute("name"))) {
				usados.add(p.getAttribute("value"));
			}
		}
		usados.removeAll(declarados);
		vazio("views/editores abertos e não declarados", usados);
	}

	@Test
	public void viewsAbertasComIdSecundarioNaoSaoRestauradas() {
		// uma view aberta a cada chamada com um id secundário novo (um relatório) só tem o que a chamada pôs nela: restaurada, volta vazia
		Set<String> restauraveis = encontrar("showView\\(\\s*\"(br\\.com\\.velvonor\\.[^\"]+)\"\\s*,");
		// An id stays flagged unless a view declares it with restorable exactly "false"; a missing
		// restorable attribute reads as an empty string and does not count. A showView literal
		// followed by a comma is a call with a secondary id.
		restauraveis.removeIf(id -> elementos("view").stream().anyMatch(v -> v.getAttribute("id").equals(id) && "false".equals(v.getAttribute("restorable"))));
		vazio("views de id secundário restauráveis", restauraveis);
	}

	@Test
	public void atividadesDosPapeisEDaBarraSaoDeclaradasELigadas() {
		Set<String> atividades = atributos("activity", "id");
		Set<String> faltando = new TreeSet<>(atributos("activityPatternBinding", "activityId"));
		faltando.removeAll(atividades);
		vazio("ligações a atividades não declaradas", faltando);

		Set<String> itens = new HashSet<>(atributos("command", "id"));
		Set<String> semItem = new TreeSet<>();
		for (Element b : elementos("activityPatternBinding")) {
			Pattern pattern = Pattern.compile(b.getAttribute("pattern"));
			if (itens.stream().noneMatch(i -> pattern.matcher("br.com.velvonor.ecf/" + i).matches())) {
				semItem.add(b.getAttribute("activityId"));
			}
		}
		vazio("atividades que não mostram nenhum item", semItem);

		// as ids que os setters chamados pelas listas dos papéis acrescentam, e as da barra em cada tamanho
		Path papel = JAVA.resolve("br/com/velvonor/ecf/aplicacao/viewmodel/papel");
		Set<String> chamados = new HashSet<>();
		String setters = "";
		for (String classe : new String[] { "ActivitiesPapel", "ActivitiesPadrao", "ActivitiesBloqueio", "ActivitiesAtualizacao" }) {
			String fonte = ler(papel.resolve(classe + ".java"));
			// The lookbehind skips declarations such as "void setActivityX()", so only calls are
			// collected, from all four classes; only the ActivitiesPapel source is kept in
			// setters, whose method bodies are read next.
			Matcher m = Pattern.compile("(?<!void )\\b(setActivity\\w+)\\(\\)").matcher(fonte);
			while (m.find()) {
				chamados.add(m.group(1));
			}
			setters = classe.equals("ActivitiesPapel") ? fonte : setters;
		}
		Set<String> habilitadas = new TreeSet<>();
		for (String trecho : setters.split("protected void ")) {
			// Splitting on "protected void " leaves one chunk per method, named by the text before
			// its first parenthesis; a chunk with none gets an empty name, which matches no call.
			String setter = trecho.substring(0, Math.max(trecho.indexOf('('), 0));
			Matcher m = Pattern.compile("lista\\.add\\(\"([^\"]+)\"\\)").matcher(trecho);
			// Each quoted lista.add id in a called setter's chunk counts as enabled; chunks of
			// setters never called add nothing.
			while (chamados.contains(setter) && m.find()) {
				habilitadas.add(m.group(1));
			}
		}
		habilitadas.add("br.com.velvonor.ecf.activityDesbloqueioSistema");
		// Each base id passed to getActivityComTamanhoIcone yields four ids, e.g. base X gives X,
		// XPequeno, XMedio and XGrande.
		for (String base : encontrar("getActivityComTamanhoIcone\\(\"([^\"]+)\"\\)")) {
			for (String tamanho : new String[] { "", "Pequeno", "Medio", "Grande" }) {
				habilitadas.add(base + tamanho);
			}
		}
		habilitadas.removeAll(atividades);
		// permissões sem entrada de menu e a segunda id que alguns setters acrescentam
		habilitadas.removeAll(Set.of("br.com.velvonor.ecf.activityPermissaoEstoqueComCusto", "br.com.velvonor.ecf.activityParametrosCupomFiscalSat",
				"br.com.velvonor.ecf.openPontoVendaNfcCommand", "br.com.velvonor.nfe.activityMenuEmitirVendaNfe"));
		vazio("atividades habilitadas pelo código e não declaradas", habilitadas);
	}

	@Test
	public void iconesDoPluginExistem() {
		Set<String> faltando = new TreeSet<>();
		for (String icone : atributos("*", "icon")) {
			if (!RESOURCES.resolve(icone).toFile().isFile()) {
				faltando.add(icone);
			}
		}
		vazio("ícones ausentes", faltando);
	}

	@Test
	public void textosSemEscapesDoJava() {
		// o XML não lê os escapes do Java: o título mostraria a barra e o código
		Matcher m = Pattern.compile("\"[^\"]*\\\\u\\p{XDigit}{4}[^\"]*\"").matcher(ler(RESOURCES.resolve("plugin.xml")));
		// The regex runs over the raw file text rather than the DOM, so a backslash-u escape with
		// four hex digits inside any quoted value is seen as written.
		Set<String> escapados = new TreeSet<>();
		while (m.find()) {
			escapados.add(m.group());
		}
		vazio("textos com escapes do Java", escapados);
	}
}
