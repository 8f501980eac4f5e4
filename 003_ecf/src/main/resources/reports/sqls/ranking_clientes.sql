select cf.id, coalesce(cf.nomefantasia, cf.razaosocial) as nome, max(v.data) as ultima_venda, sum(v.valor) as total
from (
 select av.clientefornecedor_id as cliente_id, av.datavenda as data, av.valor from ecf.auxiliarvenda av
 where not coalesce(av.cancelada, false) and av.empresa_id = ?empresa and av.datavenda between ?dataInicial and ?dataFinal
 union all
 select n.destinatario_id, n.dataemissao, n.valortotalnota from notafiscal.notafiscal n
 where n.codigoretorno in ('100', '150') and n.finalidade <> '4' and n.empresa_id = ?empresa and n.ambiente = cast(?ambienteNfe as varchar) and n.dataemissao between ?dataInicial and ?dataFinal
 union all
 select n.destinatario_id, n.dataemissao, n.valortotalnota from notafiscal.notafiscalconsumidor n
 where n.codigoretorno in ('100', '150') and n.empresa_id = ?empresa and n.ambiente = cast(?ambienteNfce as varchar) and n.dataemissao between ?dataInicial and ?dataFinal
 union all
 select c.destinatario_id, c.dataemissao, c.valortotalcupom from ecf.cupomfiscal c
 where c.codigoretornosat = '06000' and c.empresa_id = ?empresa and c.ambiente = cast(?ambienteCfe as varchar) and c.dataemissao between ?dataInicial and ?dataFinal
) v
join clientefornecedor cf on cf.id = v.cliente_id
group by cf.id, 2
order by 4 desc
limit 10
