/*
 * Builds the output in blocks and holds every block's records in shared static state until they
 * are printed. A subclass's gerarBloco wraps the records that its adicionarRegistro adds through
 * addRegistro between an opening and a closing record, then copies them into the overall list.
 * Every added record is validated and counted per code, and Bloco9 reads these counts later.
 * setListaRegistro must be called before any gerarBloco, and the monitor and writer must be set
 * before printAllBlocs.
 */
package br.com.velvonor.ecf.aplicacao.sped.abs;

import br.com.velvonor.ecf.aplicacao.sped.compartilhado.registro.AberturaBloco;
import br.com.velvonor.ecf.aplicacao.sped.compartilhado.registro.FechamentoBloco;

import com.google.common.collect.Lists;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class Bloco {

	private static List<Registro> listaRegistro;
	private static List<Registro> listaRegistroBloco = Lists.newArrayList();
	private static List<String> listaErro = Lists.newArrayList();
	public static BufferedWriter write;
	private static IProgressMonitor monitor;
	private Long contLinhas = new Long(0);
	private Long contLinhas9900 = new Long(0);
	public static Long contLinhaGeral = new Long(1);
	/**
	 * Count of records per code across all blocks, kept in first-added order; 9900 records are not
	 * counted here.
	 */
	public static Map<String, Long> registros = new LinkedHashMap<String, Long>();
	private Logger log = Logger.getLogger(getClass());

	private Integer sizeList;

	public abstract void adicionarRegistro() throws IOException;

	public Bloco() {
		// Starts at 1, so setQuantLinhas on the closing record subtracts one again.
		this.contLinhas = new Long(1);
	}

	public void gerarBloco() throws IOException {
		listaRegistroBloco.clear();
		// The sixth character of the class name is the block letter, e.g. "Bloco9" gives "9".
		String bloco = StringUtils.substring(this.getClass().getSimpleName(), 5, 6);
		log.info("gerando o bloco " + bloco);
		AberturaBloco abertura = new AberturaBloco(bloco);
		this.addRegistro(abertura);
		sizeList = listaRegistroBloco.size();
		this.adicionarRegistro();
		// The block has movement only if adicionarRegistro grew the list beyond the opening
		// record.
		abertura.setMovimento(sizeList.compareTo(listaRegistroBloco.size()) < 0);
		FechamentoBloco fechamento = new FechamentoBloco(bloco);
		if (bloco.equals("9")) {
			// Block 9 already ends with its 9999 record, so 9990 goes just before it.
			this.addRegistro(fechamento, listaRegistroBloco.size() - 1);
		} else {
			this.addRegistro(fechamento);
		}
		// With n inner records, contLinhas is 1 + (n + 2), and the stored count becomes n + 2.
		fechamento.setQuantLinhas(this.contLinhas);
		listaRegistro.addAll(listaRegistroBloco);
	}

	public void addRegistro(Registro registro) {
		listaRegistroBloco.add(registro);
		listaErro.addAll(registro.validate());
		this.cont(registro);
	}

	public void addRegistro(Registro registro, int index) {
		listaRegistroBloco.add(index, registro);
		listaErro.addAll(registro.validate());
		this.cont(registro);
	}

	protected void cont(Registro registro) {
		String reg = registro.getRegistro();
		log.info("Gerando registro" + reg);
		if (!reg.equals("9900")) {
			if (registros.containsKey(reg)) {
				Long value = registros.get(reg);
				registros.put(reg, ++value);
			} else {
				registros.put(reg, 1l);
			}
		} else {
			contLinhas9900++;
		}

		contLinhas++;
		contLinhaGeral++;
	}

	public static void printAllBlocs() throws IOException {
		monitor.beginTask("Gerando Sped...", listaRegistro.size());
		for (Registro registro : listaRegistro) {
			print(registro.getLinha());
			monitor.worked(1);
		}
	}

	/**
	 * Searches the finished blocks first and falls back to the block being built only if nothing
	 * matched.
	 */
	public static List<Registro> findRegistro(List<String> listaReg) {

		List<Registro> listaRegistro = Lists.newArrayList();
		for (String registro : listaReg) {
			for (Registro reg : Bloco.listaRegistro) {
				if (reg.getRegistro().equals(registro)) {
					listaRegistro.add(reg);
				}
			}
		}
		if (!listaRegistro.isEmpty()) {
			return listaRegistro;
		}

		for (String registro : listaReg) {
			for (Registro reg : listaRegistroBloco) {
				if (reg.getRegistro().equals(registro)) {
					listaRegistro.add(reg);
				}
			}
		}

		return listaRegistro;
	}

	public static void print(String print) throws IOException {
		Bloco.write.write(print);
	}

	public Long getContLinhaGeral() {
		// One more than the running total; Bloco9 uses it to count the 9990 and 9999 lines still
		// to come.
		return Bloco.contLinhaGeral + 1;
	}

	public Long getContLinhas9900() {
		return contLinhas9900;
	}

	public Long getContLinhas() {
		return this.contLinhas;
	}

	public void setContLinhas(Long contLinhas) {
		this.contLinhas = contLinhas;
	}

	public static List<String> getListaErro() {
		return listaErro;
	}

	public static void setMonitor(IProgressMonitor monitor) {
		Bloco.monitor = monitor;
	}

	public static void setListaRegistro(ArrayList<Registro> arrayList) {
		Bloco.listaRegistro = arrayList;
		
	}



}
