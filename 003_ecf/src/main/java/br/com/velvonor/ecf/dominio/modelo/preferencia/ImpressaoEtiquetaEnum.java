/*
 * Fixed catalogue of label print layouts. Each layout pairs a display description with a numeric
 * code, and the code is what lookups match on. Codes rise in declaration order from 1 to 115, with
 * 47 unused and no code repeated, so each code maps to at most one layout. Descriptions are not
 * unique, so they cannot identify a layout. The static lookup turns a code back into its
 * description and falls back to an empty string.
 */
package br.com.velvonor.ecf.dominio.modelo.preferencia;

public enum ImpressaoEtiquetaEnum {

    /* Tamanho 3,8x2 */
    ETIQUETAS_38X2("Tamanho 3,8x2", 1l),
    /* Tamanho 4,5x6 (com logo) */
    ETIQUETAS_45X6_LOGO("Tamanho 4,5x6 (com logo)", 2L),
    /* Tamanho 5x7,5 (com logo) */
    ETIQUETAS_5X75_LOGO("Tamanho 5x7,5 (com logo)", 3L),
    /* Tamanho 5x3 (sem espaçamento) */
    ETIQUETAS_5X3_SEM_ESPACAMENTO("Tamanho 5x3 (sem espaçamento)", 4L),
    /* Tamanho 5x3 (com espaçamento) */
    ETIQUETAS_5X3_COM_ESPACAMENTO("Tamanho 5x3 (com espaçamento)", 5L),
    /* Tamanho 5x3 (Sensor) */
    ETIQUETAS_5X3_SENSOR("Tamanho 5x3 (Sensor)", 6L),
    /* Tamanho 9x4 */
    ETIQUETAS_9X4("Tamanho 9x4", 7L),
    /*Tamanho 5x2,8*/
    ETIQUETAS_5X28("Tamanho 5x2,8", 8L),
    /* Tamanho 9x4 (Gôndola) */
    ETIQUETAS_9X4_GONDOLA("Tamanho 9x4 (Gôndola)", 9L),
    /* Tamanho 3,5x6,2 (Código EAN) */
    ETIQUETAS_35X62_EAN("Tamanho 3,5x6,2 (Código EAN)", 10L),
    /* Tamanho 4x2,5*/
    ETIQUETAS_4X2_5("Tamanho 4x2,5", 11L),
    /* Tamanho 9x3,5 (Gôndola) */
    ETIQUETAS_9X3_5_GONDOLA("Tamanho 9x3,5 (Gôndola)", 12l),
    /* Tamanho 8x3,5 (Gôndola) */
    ETIQUETAS_8X3_5_GONDOLA("Tamanho 8x3,5 (Gôndola)", 13l),
    /* Tamanho 8x3,5 (Gôndola - A4) */
    ETIQUETAS_8X3_5("Tamanho 8x3,5 (Gôndola - A4)", 14l),
    /* Tamanho 3x2 (Sensor) */
    ETIQUETAS_3X2_SENSOR("Tamanho 3x2 (Sensor)", 15l),
    /* Tamanho 3x2 (Zebra) */
    ETIQUETAS_3X2_ZEBRA("Tamanho 3x2 (Zebra)", 16l),
    /* Tamanho 3x2 (Sensor) - Empresa */
    ETIQUETAS_3X2_EMPRESA("Tamanho 3x2 (Sensor) - Empresa", 17l),
    /* Tamanho 11x3 (Gôndola) */
    ETIQUETAS_11X3_GONDOLA("Tamanho 11x3 (Gôndola)", 18l),
    /* Tamanho 3,8x2,1 */
    ETIQUETAS_38X21("Tamanho 3,8x2,1", 19l),
    /* Tamanho 3,8x2 (Zebra) */
    ETIQUETAS_38X2_ZEBRA("Tamanho 3,8x2 (Zebra)", 20l),
    /* Tamanho 3,3x2 (Zebra) */
    ETIQUETAS_33X2_ZEBRA("Tamanho 3,3x2 (Zebra)", 21L),
    /* Tamanho 2,6x1,5 (A4) */
    ETIQUETAS_26X15_A4("Tamanho 2,6x1,5 (A4)", 22L),
    /* Tamanho 2,6x1,5 atacado */
    ETIQUETAS_26X15_ATACADO("Tamanho 2,6x1,5 atacado", 23L),
    /* Tamanho 10,3x3 */
    ETIQUETAS_10X3("Tamanho 10,3x3", 24L),
    /* Tamanho 4x7 (com logo) */
    ETIQUETAS_4X7("Tamanho 4x7 (com logo)", 25l),
    /* Tamanho 9x3 (Gôndola) */
    ETIQUETAS_9X3_GONDOLA("Tamanho 9x3 (Gôndola)", 26l),
    /* Tamanho 3X1,7 */
    ETIQUETAS_3X1_7("Tamanho 3x1,7", 27L),
    /**
     * From here on, the description string is the only note on each layout's size and variant.
     */
    ETIQUETA_6_4X2_5("Tamanho 6,4x2,5", 28L),
    ETIQUETA_6_4X2_5_SEM_BARRAS("Tamanho 6,4x2,5 Sem código de barras", 29L),
    ETIQUETA_9X3_5("Tamanho 9x3,5", 30L),
    ETIQUETAS_38X21_65UND("Tamanho 3,8x2,1 65 UND", 31L),
    ETIQUETAS_3_3X2_2("Tamanho 3,3x2,2 (Zebra)",32L),
    ETIQUETAS_1_3X5_8_ZEBRA("Tamanho 1,3x5,8 (Zebra)",33L),
    ETIQUETAS_1_2x4_4("Tamanho 1,2x4,4",34L),
    ETIQUETAS_1_47x12("Tamanho 4,7x1,2",35L),
    ETIQUETAS33x22("Tamanho 3,3x2,2 Empresa",36L),
    ETIQUETAS_4_7x1_2("Tamanho 4,7x1,2 (Sensor)",37L),
    ETIQUETAS5x2_7("Tamanho 5x2,7 (Sensor)",38L),
    ETIQUETAS_17x31("Tamanho 1,7x3,1",39L),
    ETIQUETAS_4X1("Tamanho 4x1 (Sensor)",40L),
    ETIQUETAS_2X1_5("Tamanho 2x1,5",41L),
    ETIQUETAS_37X2_A4("Tamanho 3,7x2 (A4)",42L),
    ETIQUETAS_5X3_COM_ESPACAMENTO_A4("Tamanho 5x3 (com espaçamento - A4)", 43L),
    ETIQUETAS_5_5x1("Tamanho 5,5x1",44L),
    ETIQUETAS_5x2_5_SENSOR("Tamanho 5x2,5 (Sensor)",45L),
    /**
     * Code 47 is skipped between these two constants, so a lookup for 47 finds nothing and returns
     * an empty string.
     */
    ETIQUETAS_45X45_LOGO("Tamanho 4,5x4,5cm (com logo)", 46L),
    /**
     * The description, not the constant name, is the text shown for this code.
     */
    ETIQUETAS_4_8X3_GONDOLA_A4("Tamanho 4,5x3cm (Gôndola - A4)", 48L),
    ETIQUETAS_2X1_5_BOBINA("Tamanho 2x1,5 - Bobina",49L),
    ETIQUETAS_4_2X1_2("Tamanho 4,2x1,2 (Sensor)",50L),
    ETIQUETAS_2_1X1_2("Tamanho 2,1x1,2 (Sensor)",51L),
    ETIQUETA_8X3_GONDOLA("Tamanho 8x3 (Gôndola)",52L),
    ETIQUETA_5x2_5_ZEBRA("Tamanho 5x2,5 (Zebra)",53L),
    ETIQUETA_9X4_GONDOLA_PROMOCAO("Tamanho 9x4 (Gôndola - promoção)",54L),
    ETIQUETAS_2_5X1_3_1("Tamanho 2,5x1,3 (Sensor) -1",55L),
    ETIQUETAS_2_5X1_3_2("Tamanho 2,5x1,3 (Sensor) -2",56L),
    ETIQUETAS_3X1_5_SENSOR("Tamanho 3x1,5 (Sensor)",57L),
    ETIQUETAS_7X4_LOGO("Tamanho 7x4 (com logo)",58L),
    ETIQUETAS_5X7_8("Tamanho 5x7,8 (com logo)",59L),
    ETIQUETAS_2_5X6_6_A4("Tamanho 2,5x6,6", 60L),
    /**
     * Shares the description "Tamanho 4x4" with ETIQUETAS_40X40, code 78. Only the codes tell them
     * apart.
     */
    ETIQUETAS_4X4_2("Tamanho 4x4",61L),
    ETIQUETAS_8X3_LOGO("Tamanho 8x3 (Com código de barras)",62L),
    ETIQUETAS_4X3("Tamanho 4x3",63L),
    ETIQUETAS_34X23("Tamanho 3,4x2,3",64L),
    ETIQUETAS_33X21("Tamanho 3,3x2,1",65L),
    ETIQUETAS_50X15("Tamanho 5x1,5",66L),
    ETIQUETAS_4X7_SEM_LOGO("Tamanho 4x7",67L),
    ETIQUETAS_40X20("Tamanho 4x2",68L),
    ETIQUETAS_30X15_ZEBRA("Tamanho 3x1,5 (Zebra)",69L),
    ETIQUETAS_38X21_PRAZO("Tamanho 3,8x2,1 - Somente Prazo",70L),
    ETIQUETAS_50X30_UNITARIA("Tamanho 5x3 individual",71L),
    ETIQUETAS_26X15_A4_2("Tamanho 2,6x1,5 (A4) - Modelo novo",72L),
    ETIQUETAS_35X59("Tamanho 3,5x5,9",73L),
    ETIQUETAS_24_5X2_5("Tamanho 24,5x2,5",74L),
    ETIQUETAS_4X9("Tamanho 4x9",75L),
    ETIQUETAS_60X30("Tamanho 6x3",76L),
    ETIQUETAS_3X2_Ajuste("Tamanho 3x2",77L),
    ETIQUETAS_40X40("Tamanho 4x4",78L),
    /**
     * Same description as ETIQUETAS_17x31, code 39. A code is needed to tell the two apart.
     */
    ETIQUETAS_17X31_COM_BARRAS("Tamanho 1,7x3,1",79L),
    ETIQUETAS_30X1_50_SEM_ESPACAMENTO("Tamanho 3x1,5 (sem espaçamento)",80L),
    ETIQUETAS_6X4("Tamanho 6x4",81L),
    ETIQUETAS_9_5X2_UNITARIA("Tamanho 9,5x2",82L),    
    ETIQUETAS_105X30("Tamanho 10,5x3",83L),
    ETIQUETAS_7X3_1("Tamanho 7x3,1",84L),
    ETIQUETAS_90X40("Tamanho 9x4 (A4)",85L),
    ETIQUETAS_25X15("Tamanho 2,5x1,5",86L),
    ETIQUETAS_40X25_2("Tamanho 4x2,5_2",87L),
    ETIQUETAS_40X25_3("Tamanho 4x2,5_3",88L),
    ETIQUETAS_34X23_2("Tamanho 3,4x2,3 Negrito",89L),
    ETIQUETAS_52X45("Tamanho 5,2x4,5",90L),
    ETIQUETAS_12X44("Tamanho 1,2x4,4 - 80 UND",91L),
    ETIQUETAS_45X60("Tamanho 4,5x6 - Logo Esticada",92L),
    ETIQUETAS_80X60("Tamanho 8x6",93L),
    ETIQUETAS_28X15("Tamanho 2,8x1,5",94L),
    ETIQUETAS_100X50("Tamanho 10x5 - 9 Und",95L),
    ETIQUETAS_4X6("Tamanho 4x6",96L),
    ETIQUETAS_103X30("Tamanho 10,3x3 - EAN",97L),
    ETIQUETAS_23X33("Tamanho 2,3x3,3_2",98L),
    ETIQUETAS_80X60_2("Tamanho 8x6 - Com Logo",99L),
    ETIQUETAS_50X30("Tamanho 5x3",100L),
    ETIQUETAS_50X15_2("Tamanho 5x1,5 - A4 - Sem barras",101L),
    ETIQUETAS_4X4("Tamanho 4x4 - Valor no rodapé",102L),
    ETIQUETAS_33X23("Tamanho 3,3x2,3",103L),
    ETIQUETAS_23X33_3("Tamanho 2,3x3,3",104L),
    ETIQUETAS_40X25("Tamanho 4x2,5 - A4",105L),
    ETIQUETAS_100X30_PROMOCAO("Tamanho 100x30 (promoção)",106L),
    ETIQUETAS_60X40_INF_ADICIONAIS("Tamanho 6x4 (com informações adicionais)",107L),
    ETIQUETAS_105X33("Tamanho 10,5x3,3 (valor à prazo)",108L),
    ETIQUETAS_3X2_2("Tamanho 3x2_2",109L),
    ETIQUETAS_4X4_INF_MAIORES("Tamanho 4x4 (fonte aumentada)",110L),
    ETIQUETAS_8X4("Tamanho 8x4",111L),
    /**
     * Same description as ETIQUETAS_4X7_SEM_LOGO, code 67.
     */
    ETIQUETAS_4X7_2("Tamanho 4x7",112L),
    ETIQUETAS_6X4_2("Tamanho 6x4 (Troca em até 7 dias)",113L),
    ETIQUETAS_4X6_SENSOR("Tamanho 4x6 (Sensor)",114L),
    ETIQUETAS_10X6_SENSOR("Tamanho 10x6 (3x2 sensor)",115L);
    
    /**
     * Set once by the constructor and never reassigned, since the class has no setters.
     */
    private String descricao;
    /**
     * Boxed Long, so comparisons must use equals rather than ==, as the lookup below does.
     */
    private Long codigo;

    /**
     * Every constant passes a long literal, which is autoboxed to Long here. Lowercase and
     * uppercase L suffixes mean the same.
     */
    private ImpressaoEtiquetaEnum(String descricao, Long codigo) {
	this.descricao = descricao;
	this.codigo = codigo;
    }

    public String getDescricao() {
	return descricao;
    }

    /**
     * Returns the boxed code. Callers comparing it with == against another Long risk a false
     * mismatch outside the small cached range.
     */
    public Long getCodigo() {
	return codigo;
    }
    
    /**
     * @param codigo
     * @return the description for the given code, or an empty string if none matches
     */
    public static String getDesricaoEtiqueta(Long codigo) {
        // Linear scan over all 114 constants in declaration order. The first constant whose code
        // matches wins, which with unique codes is the only match.
        for (ImpressaoEtiquetaEnum etiqueta : ImpressaoEtiquetaEnum.values()) {
            // Calls equals on the constant's non-null code, so a null argument never throws. It
            // simply matches nothing.
            if (etiqueta.codigo.equals(codigo)) {
                return etiqueta.getDescricao();
            }
        }
        // Reached for null, for 47, and for any code below 1 or above 115, e.g. 200L.
        return "";
    }
    
}
