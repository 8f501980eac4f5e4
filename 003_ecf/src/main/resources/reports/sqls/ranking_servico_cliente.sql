select s.id, s.codigoservico, s.descricao, count(i.id) as quantidade
from notafiscal.notafiscalservico n
join notafiscal.itemnotafiscalservico i on i.notafiscalservico_id = n.id
join servico s on s.id = i.servico_id
where n.tomador_id = ?clifor and n.ambienteemissao = ?ambiente and n.dataemissaorps between ?dataInicial and ?dataFinal
 and n.statusrps = 'NORMAL'
group by s.id, s.codigoservico, s.descricao
order by 4 desc
limit 10
