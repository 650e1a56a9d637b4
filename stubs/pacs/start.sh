#!/bin/bash
# Starts the PACS stand-in: Debian's dcmqrscp (package dcmtk) on loopback port 11112 with
# stubs/pacs/dcmqrscp.cfg, and fills it with the sample studies of stubs/server/dicom (storescu).
# Does nothing when it already answers. "start.sh stop" stops the one it started.
# Storage, log and pid under target/pacs/.
cd "$(dirname "$0")/../.." || exit 1
DIR=target/pacs
if [ "$1" = "stop" ]; then
    [ -f $DIR/dcmqrscp.pid ] && kill "$(cat $DIR/dcmqrscp.pid)" 2>/dev/null
    rm -f $DIR/dcmqrscp.pid
    exit 0
fi
if echoscu -aet ERADMICRO -aec DCMQRSCP -to 5 localhost 11112 2>/dev/null; then
    echo "PACS already running: DCMQRSCP at localhost:11112"
    exit 0
fi
rm -rf $DIR/db && mkdir -p $DIR/db
setsid nohup dcmqrscp -c stubs/pacs/dcmqrscp.cfg -xf stubs/pacs/assoc.cfg In Out 11112 > $DIR/dcmqrscp.log 2>&1 < /dev/null &
echo $! > $DIR/dcmqrscp.pid
for i in $(seq 1 50); do
    echoscu -aet ERADMICRO -aec DCMQRSCP -to 5 localhost 11112 2>/dev/null && break
    sleep 0.2
done
storescu -R -xr -aet ERADMICRO -aec DCMQRSCP +sd +r +sp '*.dcm' localhost 11112 stubs/server/dicom || { echo "PACS: storescu failed" >&2; exit 1; }
echo "PACS running: DCMQRSCP at localhost:11112, move destination ERADMICRO at localhost:11113 (pid $(cat $DIR/dcmqrscp.pid))"
