/*
 * Classifies CFOP fiscal operation codes and serves CFOP lookups. The query methods pass straight
 * to the repository, which is fetched from the injector on each call. The list and map builders
 * then filter those results against the static code lists. Rows from findAllOptimized are handled
 * as Object[] arrays, with the id at index 0 and the code at index 1, while findAll and
 * findAllSaidaOptimized yield CFOP entities. The is* predicates never touch the repository: they
 * compare a code either against the static lists or against its first digit.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOPRepository;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICfop;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CFOPService extends VelvonorService<CFOP> {
	
	/**
	 * Return-operation codes checked by isDevolucao; matching is an exact string comparison
	 * through List.contains, a linear scan of the list.
	 */
	private static final List<String> DEVOLUCAO = Arrays.asList("1201", "1202", "1203", "1204", "1410", "1411", "1660", "1661", "1662", "2410", "2411", "2660", "2661", "2662", "3201", "3202",
			"3211", "3553", "5201", "5202", "5410", "5411", "5412", "5413", "5503", "5553", "5555", "5556", "5660", "5661", "5662", "5918", "5919", "6201", "6202", "6208", "6209", "6210",
			"6410", "6411", "6412", "6413", "6553", "6660", "6661", "6662", "6918", "6919", "6921", "7201", "7202", "7210", "7211", "7504", "7553", "7556");

	/**
	 * Codes kept by getCodigosCte, getCfopCte and getMapCodigoCfopCte when they filter the
	 * repository results.
	 */
	private static final List<String> CTE = Arrays.asList("1206", "2206", "3206", "5206", "5351", "5352", "5353", "5354", "5355", "5356", "5357", "5359", "5360", "5601", "5602", "5603", "5605",
			"5606", "5932", "5949", "6206", "6351", "6352", "6353", "6354", "6355", "6356", "6357", "6359", "6360", "6603", "6932", "6949", "7206", "7358", "7949");
	
	/**
	 * Codes kept by the Nfc and Nfce filters and tested by isCfopConsumidorFinal.
	 */
	private static final List<String> CFOP_NFC = Arrays.asList("5101", "5102", "5103", "5104", "5115", "5405", "5656", "5667", "5933");
	
	/**
	 * The four entrada lists back the isComercioEntrada* and isIndustriaEntrada* predicates. A
	 * code can sit in more than one list: "1411" is here and also in DEVOLUCAO, so these checks do
	 * not exclude isDevolucao.
	 */
	private static final List<String> CFOPS_COMERCIO_ENTRADA_DENTRO_ESTADO = Arrays.asList("1102", "1113", "1117", "1118", "1121", "1152", "1202", "1204", "1209", "1253", "1303", "1353", "1403", "1409", "1411", "1415", "1501", "1504", "1506", "1652", "1659", "1661", "1662");
	private static final List<String> CFOPS_COMERCIO_ENTRADA_FORA_ESTADO = Arrays.asList("2102", "2113", "2117", "2118", "2121", "2152", "2202", "2204", "2209", "2253", "2303", "2353", "2403", "2409", "2411", "2415", "2501", "2504", "2506", "2652", "2659", "2661", "2662");
	private static final List<String> CFOPS_INDUSTRIA_ENTRADA_DENTRO_ESTADO = Arrays.asList("1101", "1116", "1120", "1122", "1124", "1125","1151", "1159", "1201", "1203", "1208", "1252", "1302", "1352", "1401", "1408", "1410", "1414", "1452", "1503", "1505", "1651", "1658", "1660", "1901", "1902", "1903", "1924", "1925");
	private static final List<String> CFOPS_INDUSTRIA_ENTRADA_FORA_ESTADO = Arrays.asList("2101", "2111", "2116", "2120", "2122", "2124", "2125", "2151", "2159", "2201", "2203", "2208", "2252", "2302", "2352", "2401", "2408", "2410", "2414", "2503", "2505", "2651", "2658", "2660", "2901", "2902", "2903", "2924", "2925");

	/**
	 * The saída lists back the isComercioSaida* and isIndustriaSaida* predicates and, through
	 * them, isComercio and isIndustria.
	 */
	private static final List<String> CFOPS_COMERCIO_SAIDA_DENTRO_ESTADO = Arrays.asList("5102", "5104", "5106", "5110", "5112", "5114", "5115", "5117", "5119", "5120", "5123", "5152", "5156", "5202", "5209", "5403", "5405", "5409", "5411", "5415", "5502", "5503", "5505", "5655", "5656", "5657", "5659", "5661", "5662", "5667", "5923");
	private static final List<String> CFOPS_COMERCIO_SAIDA_FORA_ESTADO = Arrays.asList("6102", "6104", "6106", "6108", "6110", "6112", "6114", "6115", "6117", "6119", "6120", "6123", "6152", "6106", "6202", "6209", "6403", "6404", "6409", "6411", "6415", "6502", "6503", "6505", "6655", "6656", "6657", "6659", "6661", "6662", "6667", "6669", "6923");
	private static final List<String> CFOPS_INDUSTRIA_SAIDA_DENTRO_ESTADO = Arrays.asList("5101", "5103", "5105", "5109", "5111", "5113", "5116", "5118", "5122", "5124", "5125", "5151", "5155", "5159", "5160", "5201", "5208", "5401", "5402", "5408", "5410", "5414", "5501", "5504", "5651", "5652", "5653", "5654", "5658", "5660", "5901", "5902", "5903", "5919", "5924", "5925");
	private static final List<String> CFOPS_INDUSTRIA_SAIDA_FORA_ESTADO = Arrays.asList("6101", "6103", "6105", "6107", "6109", "6111", "6113", "6116", "6118", "6122", "6124", "6125", "6151", "6155", "6159", "6160", "6201", "6208", "6252", "6401", "6402", "6408", "6410", "6414", "6501", "6504", "6651", "6652", "6653", "6654", "6658", "6660", "6901", "6902", "6903", "6919", "6924", "6925");
	/**
	 * Public fixed-size list: Arrays.asList rejects add and remove, but set would still change the
	 * shared instance for every reader.
	 */
	public static final List<String> CFOPS_BRINDE_BONIFICACAO = Arrays.asList("1910", "2910", "5910", "6910");
	/**
	 * Codes tested by isCfopBrindeBonificacao. The list contains the four codes of
	 * CFOPS_BRINDE_BONIFICACAO among many other remittance codes, grouped by leading digit 1, 2,
	 * 3, 5, 6 and 7.
	 */
	public static final List<String> CFOPS_REMESSA_SEM_MOVIMENTACAO_FINANCEIRA = Arrays.asList(
	"1151", "1152", "1153","1154", "1159", "1205", "1206", "1207", "1408", "1409", "1414", "1415", "1451", "1452", "1501", "1503", "1504", "1505", "1506", "1552", "1554", "1555", "1557", "1601", "1602", "1603", "1604", "1605",
	"1658", "1659", "1662", "1663", "1664","1901", "1902", "1903", "1904", "1905", "1906", "1907", "1908", "1909", "1910", "1911", "1912", "1913", "1914", "1915", "1916", "1917", "1918", "1919", "1920", "1921", "1924", "1925", "1926", "1934",
	
	"2124", "2125", "2151", "2152", "2153", "2154", "2159", "2201", "2202", "2203", "2204", "2205", "2206", "2207", "2208", "2209", "2212", "2213", "2214", "2408", "2409", "2410", "2411", "2414", "2415",
	"2503", "2504", "2505", "2506", "2553", "2554", "2555", "2557", "2603", "2658","2659", "2660", "2661", "2662", "2663", "2664", "2901", "2902", "2903", "2904", "2905", "2906", "2907", "2908", "2909", "2910",
	"2911", "2912", "2913", "2914", "2915", "2916", "2917", "2918", "2919", "2920", "2924", "2925", "2934",
	
	"3201", "3202", "3205", "3206", "3207", "3211", "3212", "3503","3553",
	
	"5125", "5151", "5152", "5153", "5155", "5156", "5201", "5202", "5408", "5409", "5414", "5415", "5552", "5554", "5601", "5602", "5603", "5605", "5606", "5657", "5658", "5659", "5663", "5664", "5665", "5666",
	"5901", "5902", "5903", "5904", "5905", "5906", "5907","5908", "5909", "5910", "5911", "5912", "5913", "5914", "5915", "5916", "5917", "5918", "5919", "5920", "5921", "5923", "5924", "5925", "5926", "5927", "5928", "5929",
	"5931", "5934", 
	
	"6151", "6152", "6153", "6155", "6156", "6159", "6160", "6205", "6206", "6408", "6409", "6414", "6415", "6501", "6502", "6504", "6505", "6552", "6554", "6557", "6603", "6657", "6658", "6659", "6663", "6664", "6665", "6666",
	"6901", "6902", "6903", "6904", "6905", "6906", "6907", "6908", "6909", "6910", "6911", "6912", "6913", "6914", "6915", "6916", "6917", "6920", "6923", "6924", "6925", "6929", "6931", "6934",
	
	"7205", "7206", "7207", "7553", "7556"
	);
	
	public static final List<String> CFOPS_EXCECAO_INTERMEDIADOR = Arrays.asList("5205", "5206", "5207", "5251", "5252", "5253","5254", "5255", "5256", "5257", "5258", "5301", "5302", "5303", "5304", "5305","5306", "5307");
	
	public List<CFOP> findAll() {
		return getRepository().findAll();
	}
	
	/**
	 * Callers below cast each element to Object[], so at run time the rows are arrays rather than
	 * CFOP objects despite the declared List<CFOP>.
	 */
	public List<CFOP> findAllOptimized() {
		return getRepository().findAllOptimized();
	}
	
	public CFOP find(Long id) {
		return getRepository().find(id);
	}

	public List<CFOP> findAllSaida() {
		return getRepository().findAllSaida();
	}
	
	public List<CFOP> findAllSaidaOptimized() {
		return getRepository().findAllSaidaOptimized();
	}
	
	public CFOP findByCodigo(String codigo) {
		return getRepository().findByCodigo(codigo);
	}

	@Override
	protected CFOPRepository getRepository() {
		// Resolves the repository from the injector on every call instead of keeping a reference,
		// so each query method does its own lookup.
		return getInjector().getInstance(CFOPRepository.class);
	}

	/**
	 * Collects every code in repository order; the result is an empty array when the repository
	 * returns no rows.
	 */
	public String[] getCodigos() {
		List<String> cfopsStr = Lists.newArrayList(); 
		for(Object dep : findAllOptimized()) {
			// A null code at index 1 would throw NullPointerException on toString.
			Object[] obj = (Object[]) dep;
			cfopsStr.add(obj[1].toString());
		}
		return cfopsStr.toArray(new String[cfopsStr.size()]);
	}
	
	/**
	 * Unlike getCodigos, the saída query yields CFOP entities, so the code is read with getCodigo.
	 */
	public String[] getCodigoSaida() {
		List<String> cfopsStr = Lists.newArrayList(); 
		for(CFOP cfop : findAllSaidaOptimized()) {
			cfopsStr.add(cfop.getCodigo());
		}
		return cfopsStr.toArray(new String[cfopsStr.size()]);
	}
	
	/**
	 * Keeps only codes in CFOP_NFC, in repository order; for example "5102" is kept and "6102" is
	 * dropped.
	 */
	public String[] getCodigosNfc() {
		List<String> cfopsStr = Lists.newArrayList(); 
		for(Object cfop : findAllOptimized()) {
			Object[] obj = (Object[]) cfop;
			if(CFOP_NFC.contains(obj[1].toString())){
				cfopsStr.add(obj[1].toString());
			}
		}
		return cfopsStr.toArray(new String[cfopsStr.size()]);
	}
	
	/**
	 * Same filter as getCodigosNfc but against CTE; "5351" is kept, "5102" is not.
	 */
	public String[] getCodigosCte() {
		List<String> cfopsStr = Lists.newArrayList(); 
		for(Object cfop : findAllOptimized()) {
			Object[] obj = (Object[]) cfop;
			if(CTE.contains(obj[1].toString())){
				cfopsStr.add(obj[1].toString());
			}
		}
		return cfopsStr.toArray(new String[cfopsStr.size()]);
	}

	/**
	 * Maps each saída code to its entity; if two entities share a code, the later one in the list
	 * replaces the earlier in the HashMap.
	 */
	public Map<String, CFOP> getMapCodigoCfopSaida() {
		Map<String, CFOP> codigoDescricao = new HashMap<>();

		for (CFOP cfop : findAllSaida()) {
			codigoDescricao.put(cfop.getCodigo(), cfop);
		}
		return codigoDescricao;
	}

	/**
	 * Maps code to id by parsing the id's string form with Long.parseLong, which throws
	 * NumberFormatException for a non-integer; for example the row {42, "5102"} becomes "5102" ->
	 * 42L. A repeated code keeps the last id seen.
	 */
	public Map<String, Long> getMapCodigoCfop() {
		Map<String, Long> codigoDescricao = new HashMap<>();

		for (Object cfop : findAllOptimized()) {
			Object[] obj = (Object[]) cfop;
			codigoDescricao.put(obj[1].toString(), Long.parseLong(obj[0].toString()));
		}
		return codigoDescricao;
	}
	
	/**
	 * Loads full entities with findAll rather than the optimized rows and keeps those whose code
	 * is in CFOP_NFC.
	 */
	public List<CFOP> getCfopNfce() {
		List<CFOP> listaCfopNfce = Lists.newArrayList();
		for (CFOP cfop : findAll()) {
			if (CFOP_NFC.contains(cfop.getCodigo())) {
				listaCfopNfce.add(cfop);
			}
		}
		return listaCfopNfce;
	}
	
	/**
	 * Same parsing as getMapCodigoCfop, restricted to CFOP_NFC codes.
	 */
	public Map<String, Long> getMapCodigoCfopNfce() {
		Map<String, Long> codigoDescricao = new HashMap<>();

		for (Object cfop : findAllOptimized()) {
			Object[] obj = (Object[]) cfop;
			if (CFOP_NFC.contains(obj[1].toString())){
				codigoDescricao.put(obj[1].toString(), Long.parseLong(obj[0].toString()));
			}
			
		}
		return codigoDescricao;
	}
	
	public List<CFOP> getCfopCte() {
		List<CFOP> listaCfopCte = Lists.newArrayList();
		for (CFOP cfop : findAll()) {
			if (CTE.contains(cfop.getCodigo())) {
				listaCfopCte.add(cfop);
			}
		}
		return listaCfopCte;
	}

	public Map<String, Long> getMapCodigoCfopCte() {
		Map<String, Long> codigoDescricao = new HashMap<>();

		for (Object cfop : findAllOptimized()) {
			Object[] obj = (Object[]) cfop;
			if (CTE.contains(obj[1].toString())){
				codigoDescricao.put(obj[1].toString(), Long.parseLong(obj[0].toString()));
			}
			
		}
		return codigoDescricao;
	}
	
	/**
	 * Builds a new fixed-size list of four codes on each call.
	 */
	public List<String> getCfopComodato() {
		return Arrays.asList("5908", "5909", "6908", "6909");
	}

	/**
	 * Trims before matching, so " 5201 " counts as a return; a null argument throws
	 * NullPointerException.
	 */
	public boolean isDevolucao(final String cfop) {
		return DEVOLUCAO.contains(cfop.trim());
	}

	/**
	 * No edited CFOP is held, so there is never unsaved state to report.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}
	
	public boolean isIndustriaSaidaDentroEstado(CFOP cfop) {
		return CFOPS_INDUSTRIA_SAIDA_DENTRO_ESTADO.contains(cfop.getCodigo());
	}
	
	public boolean isIndustriaSaidaForaEstado (CFOP cfop) {
		return CFOPS_INDUSTRIA_SAIDA_FORA_ESTADO.contains(cfop.getCodigo());
	}
	
	public boolean isComercioSaidaDentroEstado(CFOP cfop) {
		return CFOPS_COMERCIO_SAIDA_DENTRO_ESTADO.contains(cfop.getCodigo());
	}
	
	public boolean isComercioSaidaForaEstado(CFOP cfop) {
		return CFOPS_COMERCIO_SAIDA_FORA_ESTADO.contains(cfop.getCodigo());
	}
	
	public boolean isIndustriaEntradaDentroEstado(CFOP cfop) {
		return CFOPS_INDUSTRIA_ENTRADA_DENTRO_ESTADO.contains(cfop.getCodigo());
	}
	
	public boolean isIndustriaEntradaForaEstado(CFOP cfop) {
		return CFOPS_INDUSTRIA_ENTRADA_FORA_ESTADO.contains(cfop.getCodigo());
	}
	
	public boolean isComercioEntradaDentroEstado(CFOP cfop) {
		return CFOPS_COMERCIO_ENTRADA_DENTRO_ESTADO.contains(cfop.getCodigo());
	}
	
	public boolean isComercioEntradaForaEstado(CFOP cfop) {
		return CFOPS_COMERCIO_ENTRADA_FORA_ESTADO.contains(cfop.getCodigo());
	}
	
	/**
	 * True when the code is in any of the four comércio lists; the checks short-circuit at the
	 * first match.
	 */
	public boolean isComercio(CFOP cfop) {
		if (isComercioEntradaDentroEstado(cfop) || isComercioEntradaForaEstado(cfop)
		|| isComercioSaidaDentroEstado(cfop) || isComercioSaidaForaEstado(cfop)){
			return true;
		}else {
			return false;
		}
	}
	
	public boolean isIndustria(CFOP cfop) {
		if (isIndustriaEntradaDentroEstado(cfop) || isIndustriaEntradaForaEstado(cfop)
		|| isIndustriaSaidaDentroEstado(cfop) || isIndustriaSaidaForaEstado(cfop)){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Looks only at the first digit: 1 or 5 gives true, so "5102" is true and "6102" false. A null
	 * CFOP gives false, but an empty code throws StringIndexOutOfBoundsException from substring.
	 */
	public boolean isCfopDentroEstado(CFOP cfop) {
		if(cfop == null) {
			return false;
		}else {
			return cfop.getCodigo().substring(0, 1).equals("1")
					? true
					:cfop.getCodigo().substring(0, 1).equals("5")
					? true
					: false;
		}
	}
	
	/**
	 * Takes the ICfop interface rather than CFOP. A first digit of 2 or 6 gives true, so "6102" is
	 * true and "3101" false; an empty code throws as in isCfopDentroEstado.
	 */
	public boolean isCfopForaEstado(ICfop cfop) {
		if(cfop == null) {
			return false;
		}else {
			return cfop.getCodigo().substring(0, 1).equals("2")
					? true
					: cfop.getCodigo().substring(0, 1).equals("6")
					? true
					: false;
		}
	}
	
	/**
	 * Same CFOP_NFC membership the Nfc filters use; a null CFOP throws NullPointerException.
	 */
	public boolean isCfopConsumidorFinal(CFOP cfop) {
		return CFOP_NFC.contains(cfop.getCodigo());
	}
	
	/**
	 * Uses startsWith, so an empty code returns false instead of throwing; "7101" and "3101"
	 * return true.
	 */
	public boolean isCfopExterior(ICfop cfop) {
		if(cfop == null) {
			return false;
		}else if(!cfop.getCodigo().startsWith("7") && !cfop.getCodigo().startsWith("3")){
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * Tests CFOPS_REMESSA_SEM_MOVIMENTACAO_FINANCEIRA. Besides 1910, 2910, 5910 and 6910, any
	 * remittance code in that list, such as "5901", also gives true.
	 */
	public boolean isCfopBrindeBonificacao(CFOP cfop) {
		return CFOPS_REMESSA_SEM_MOVIMENTACAO_FINANCEIRA.contains(cfop.getCodigo());
	}
}
